/*
 * An SDK agent event carrying the nullable ID of a call being dialled.
 */
package com.milara.flutter_kk_online.zc

import com.sobot.callbase.model.SobotAbstractEventAgent

data class SobotEventDialing(
    val callID: String?
) : SobotAbstractEventAgent()
