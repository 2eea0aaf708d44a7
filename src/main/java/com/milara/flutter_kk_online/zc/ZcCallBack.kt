/*
 * These are the outcome callbacks for ZcManager.doOutboundCall. MainActivity uses them for errors
 * and hang-ups.
 */
package com.milara.flutter_kk_online.zc

interface ZcCallBack {
    fun onCallOver(errorMsg: String?)

    // 挂断
    fun onCallDisconnected(callID: String)
}
