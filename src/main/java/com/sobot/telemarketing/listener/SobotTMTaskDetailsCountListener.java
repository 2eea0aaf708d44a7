package com.sobot.telemarketing.listener;

/**
 * 任务详情未执行数量更新列表
 */
public interface SobotTMTaskDetailsCountListener {

    //外呼任务 未执行数量更新
    void onUpdateTaskUnexecutedCount(int unexecutedCount);

    //外呼任务 执行数量更新
    void onUpdateTaskExecutedCount(int executedCount);
}
