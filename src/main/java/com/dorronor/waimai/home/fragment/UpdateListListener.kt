package com.dorronor.waimai.home.fragment

/**
 * Redraws one of NewHomeFragment's module lists (new: the fragment names it without an import).
 */
interface UpdateListListener {
    fun onUpdateList()
}
