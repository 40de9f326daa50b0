/*
 * Lets any Number call the common dp2px helper as an extension, with the given context.
 */
package com.dorronor.mall.widget

import android.content.Context

fun Number.dp2px(context: Context): Float = com.dorronor.common.utils.dp2px(this, context)
