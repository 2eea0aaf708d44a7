/*
 * Turns the SDK's error broadcasts into a long toast with the message; network-quality reports
 * with code PJSIP_CALL_NET are only logged.
 */
package com.milara.flutter_kk_online

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.caltavex.pjsipsdk.broadcast.PJSipErrorBroadcast

/**
 * 接收 SIP 电话 SDK 的登录错误、呼叫错误广播，把错误告诉用户。
 * 通话中每 5 秒一次的网络状况（PJSIP_CALL_NET）只记日志，不提示。
 */
class MyBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing code reads as 0, which matches no constant, so it is shown as a toast.
        val code = intent.getIntExtra(PJSipErrorBroadcast.EXTRA_CODE, 0)
        val msg = intent.getStringExtra(PJSipErrorBroadcast.EXTRA_MSG)
        if (code == PJSipErrorBroadcast.PJSIP_CALL_NET) {
            Log.i("MyBroadcastReceiver", "network: $msg")
            return
        }
        // Falls back to the action name when no message came with the intent.
        Toast.makeText(context, msg ?: intent.action, Toast.LENGTH_LONG).show()
    }
}
