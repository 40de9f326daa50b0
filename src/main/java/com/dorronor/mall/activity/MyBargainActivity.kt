/*
 * A PlainActivity screen that supplies only its title, 我的砍价.
 */
package com.dorronor.mall.activity

import com.dorronor.common.activity.PlainActivity

class MyBargainActivity : PlainActivity("我的砍价")
