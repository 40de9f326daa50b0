package com.dorronor.mall.utils

import com.dorronor.common.utils.Api
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Reads the answer of client/index/index. */
object HpJsonParser {
    class ModuleItem(val module: String, val element: String)

    /** `data.modules` in order (element as JSON text); sets Api.CITY_ID and Api.KEFU_PHONE from `data`. */
    fun parse(json: String): List<ModuleItem> {
        val data = data(json)
        Api.CITY_ID = data.text("city_id")
        Api.KEFU_PHONE = data.text("kefu_phone")
        return data.getAsJsonArray("modules")?.map {
            val module = it.asJsonObject
            ModuleItem(module.text("module") ?: "", module.get("element")?.toString() ?: "{}")
        } ?: emptyList()
    }

    /** The other keys of `data` (the side data: qrcodeCfg, barrage, product, waimai, mall) as JSON text. */
    fun parseListItem(json: String): Map<String, String> =
        data(json).entrySet().filter { it.key != "modules" }.associate { it.key to it.value.toString() }

    private fun data(json: String): JsonObject = JsonParser.parseString(json).asJsonObject.getAsJsonObject("data")

    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless(JsonElement::isJsonNull)?.asString
}
