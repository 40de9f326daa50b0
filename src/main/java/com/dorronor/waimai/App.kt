package com.dorronor.waimai

import android.app.Application
import com.dorronor.common.utils.Api
import com.dorronor.common.utils.initThirdLibrary
import com.orhanobut.hawk.Hawk

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
        Api.language = Hawk.get("languageKey", "cn")
        // Consent given on an earlier start: the libraries that wait for it start now.
        if (!Hawk.get("showPrivacyProtocol", true)) initThirdLibrary(this)
    }

    companion object {
        lateinit var instance: App
    }
}
