/*
 * Opens a screen that adds nothing to the PlainActivity frame beyond the title text it passes up.
 */
package com.dorronor.waimai.activity

import com.dorronor.common.activity.PlainActivity

class NewSearchActivity : PlainActivity("搜索")
