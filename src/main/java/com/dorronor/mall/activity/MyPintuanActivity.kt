/*
 * A PlainActivity screen that supplies only its title, 我的拼团.
 */
package com.dorronor.mall.activity

import com.dorronor.common.activity.PlainActivity

class MyPintuanActivity : PlainActivity("我的拼团")
