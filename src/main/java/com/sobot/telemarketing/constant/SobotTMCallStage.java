package com.sobot.telemarketing.constant;

/**
 * 通话中另一方/第三方的角色（STOMP 事件的 otherDNRole、thirdDNRole），值即枚举名。
 */
public enum SobotTMCallStage {
    //咨询
    ConsultBy,
    //会议
    ConferenceBy,
    //转接
    TransferBy,
    //被移出
    DeletedBy,
    //强插
    BargeinTo,
    //拦截
    InterceptBy;

    public String getValue() {
        return name();
    }
}
