/*
 * A PlainActivity screen that supplies only its title, 我的抢购.
 */
package com.dorronor.mall.activity

import com.dorronor.common.activity.PlainActivity

class MyQianggouActivity : PlainActivity("我的抢购")
