/*
 * Starts the Sobot telemarketing SDK when the process starts, then points it at its servers. Each
 * host is read from a JVM system property named sobot. followed by the field name, with a built-in
 * default, so a property set before startup redirects that endpoint.
 */
package com.milara.flutter_kk_online

import android.app.Application
import com.sobot.telemarketing.SobotTMApi
import com.sobot.telemarketing.model.SobotTMConfigEntity

/**
 * Application应用程序
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SobotTMApi.init(this)
        // 自定义服务器地址（Java 系统属性 sobot.<字段名> 可改指别的服务器，例如本机的替身呼叫中心）
        val entity = SobotTMConfigEntity()
        entity.callApiHost = System.getProperty("sobot.callApiHost", "https://api-c.soboten.com/")       //电销接口访问基地址
        entity.openApiHost = System.getProperty("sobot.openApiHost", "https://api-c.soboten.com/text")         //通用接口访问基地址
        entity.stompSocketUri = System.getProperty("sobot.stompSocketUri", "wss://api-c.soboten.com/v6.0.0/webmsg/cc-webmsg")  //电销推送基地址
        entity.janusSocketUri = System.getProperty("sobot.janusSocketUri", "wss://rtc.sobot.cc")           //电销Janus基地址
        entity.sipProxy = System.getProperty("sobot.sipProxy", "sip:192.168.30.68:5060")
        // This runs after init, so the configured hosts are applied to an already initialised SDK.
        SobotTMApi.setHost(this, entity)
    }

}
