package com.milara.flutter_kk_online

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.caltavex.pjsipsdk.utils.HollyPhoneManager2
import com.milara.flutter_kk_online.zc.ZcCallBack
import com.milara.flutter_kk_online.zc.ZcManager
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

// 方法名
private const val METHOD_NAME = "callMoblie"
/**
 * Must match the channel name used on the Dart side. The when below matches literal strings that
 * equal these constants.
 */
private const val CHANNEL = "online.MethodChannel"
private const val GET_SDK_VERSION = "getAndroidSdkVersion"
private const val CALL_ZHI_CHI_MOBLIE = "callZhiChiMoblie"
private const val ZHI_CHI_CALL_STATE = "zhiChiCallState"
private const val ZHI_CHI_RESET = "zhiChiReset"
private const val MODEL = "model"
private const val MANUFACTURER = "manufacturer"

class MainActivity : FlutterActivity() {

    var receiver: MyBroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //在调用第三方服务前一定要初始化U-APP
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng")

        //动态注册广播接收器
        receiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        //注册监听登录错误的广播事件
        filter.addAction("com.caltavex.hollyphone.ACTION_LOGIN_ERRO")
        //注册监听呼叫错误的广播事件
        filter.addAction("com.caltavex.hollyphone.ACTION_CALL_ERROR")

        // The registerReceiver overload that takes flags is only called from API 26 on. Older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Not exported, so broadcasts from other apps do not reach this receiver.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val channel =
            MethodChannel(flutterEngine.dartExecutor, CHANNEL)

        //设置MethodCallHandler，当收到来自Flutter的方法调用时，
        // 您将收到一个包含方法名和可选参数的MethodCall对象，以及一个要返回结果的MethodChannel.Result通道。结果回调方法可以被异步调用。
        // flutter 通知native
        channel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            when (call.method) {
                "getAndroidSdkVersion" -> {
                    result.success(Build.VERSION.SDK_INT)
                }
                "manufacturer" -> {
                    result.success(Build.MANUFACTURER)
                }
                "model" -> {
                    result.success(Build.MODEL)
                }
                "zhiChiCallState" -> {
                    // Reports the flag that the callbacks below set to false on an error or a
                    // hang-up.
                    result.success(ZcManager.instance.isCalling)
                }
                "zhiChiReset" -> {
                    ZcManager.instance.reset()
                    result.success(true)
                }
                "callMoblie" -> {
                    // 这里，flutter唤起原生的语音通话

                    //获取到参数中的数据值，注意参数类型与flutter设置的对应
                    val data = call.arguments as Map<String, String>

                    // The call is only handed over here. Flutter gets true right away, not when
                    // the call ends.
                    HollyPhoneManager2.getInstance(application).call(
                        data,
                        "com.milara.flutter_kk_online.MyBroadcastReceiver"
                    )
                    result.success(true)
                }
                "callZhiChiMoblie" -> {
                    val data = call.arguments as Map<String, String>
                    // The result is only answered from onCallOver, so the Dart await waits until
                    // that callback runs.
                    ZcManager.instance.doOutboundCall(
                        context,
                        data,
                        object : ZcCallBack {
                            override fun onCallOver(errorMsg: String?) {
                                // Only a non-empty message counts as a failure. A null or empty
                                // message still completes with true.
                                if (!errorMsg.isNullOrEmpty()) {
                                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                                    ZcManager.instance.needReRun = true
                                    ZcManager.instance.isCalling = false
                                }
                                // Success is sent even after an error; the user sees the error
                                // only through the toast.
                                result.success(true)
                            }

                            override fun onCallDisconnected(callID: String) {
                                ZcManager.instance.isCalling = false
                                // The end of a call reaches Flutter separately from the result, as
                                // zcOutboundCallOver with the call ID.
                                val data: MutableMap<String, String> = HashMap()
                                data["callID"] = callID
                                channel.invokeMethod("zcOutboundCallOver", data)
                            }
                        })
                }
                else -> result.notImplemented()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销广播接收器
        if (receiver != null) {
            // The null check and the reset keep a second unregister from throwing
            // IllegalArgumentException.
            unregisterReceiver(receiver)
            receiver = null
        }
    }
}
