package com.sobot.telemarketing.listener;

/**
 * description: 外呼任务状态改变 回调
 */
public interface SobotTMTaskStatusListener {

    //暂停任务列表恢复正常状态
    void normalStatus();

    //暂停任务列表进入编辑状态
    void editStatus();

    //刷新列表
    void refreshList(String taskUuid, String searchKey, String taskOperation);

}
