package com.dorronor.waimai.model

/**
 * An EventBus message, e.g. "loginSuccess".
 */
class MessageEvent(val message: String)
