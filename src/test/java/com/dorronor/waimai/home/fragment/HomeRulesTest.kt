/*
 * Checks home data parsing and the update rule without UI. HpJsonParser keeps module order, turns
 * a missing element into "{}", copies the city id and service phone into Api and resets them to
 * null when they are absent, and returns the other data fields as raw JSON. DownUtils.isNewer
 * compares a code with the installed version.
 */
package com.dorronor.waimai.home.fragment

import com.dorronor.common.utils.Api
import com.dorronor.common.utils.DownUtils
import com.dorronor.mall.utils.HpJsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    @Test
    fun parserKeepsOrderSideDataAndApiFields() {
        val json = """{"data":{"city_id":"3","kefu_phone":"400","modules":[{"module":"b","element":{"x":1}},{"module":"a"}],"mall":{"items":[]}}}"""
        assertEquals(listOf("b" to """{"x":1}""", "a" to "{}"), HpJsonParser.parse(json).map { it.module to it.element })
        assertEquals(listOf("3", "400"), listOf(Api.CITY_ID, Api.KEFU_PHONE))
        // Values stay raw JSON text, so the string "3" keeps its quotes and mall stays an object.
        assertEquals(mapOf("city_id" to "\"3\"", "kefu_phone" to "\"400\"", "mall" to """{"items":[]}"""), HpJsonParser.parseListItem(json))
        HpJsonParser.parse("""{"data":{}}""")
        assertEquals(listOf(null, null), listOf(Api.CITY_ID, Api.KEFU_PHONE))
    }

    @Test
    fun onlyAHigherVersionCodeIsNewer() {
        val app = RuntimeEnvironment.getApplication()
        val installed = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
        // Only installed + 1 counts as newer; an equal code does not.
        assertEquals(listOf(false, false, true), listOf(installed - 1, installed, installed + 1).map { DownUtils.isNewer(app, it) })
    }
}
