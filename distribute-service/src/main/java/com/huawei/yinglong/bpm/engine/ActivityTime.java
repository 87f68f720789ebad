/*
 * Holds one step's start and finish timestamps, which update fills in. Lists of these are
 * serialized as JSON into the process variables, and Activity.canStart reads them to decide
 * whether other steps may run.
 */
package com.huawei.yinglong.bpm.engine;

import java.time.LocalDateTime;
import java.util.Objects;

/**
 * 灾备恢复流程节点耗时情况
 *
 */
public class ActivityTime {
    private final Activity activity;
    private LocalDateTime startTime;
    private LocalDateTime finishTime;

    /**
     * 更新节点耗时
     *
     * @param isStart 是否是节点开始执行
     */
    public void update(boolean isStart) {
        // A repeated call overwrites the earlier time, and a finish recorded without a start
        // leaves hasStart false.
        if (isStart) {
            startTime = LocalDateTime.now();
        } else {
            finishTime = LocalDateTime.now();
        }
    }

    /**
     * 判断是否已执行结束
     *
     * @return 是否结束
     */
    public boolean hasEnd() {
        return Objects.nonNull(finishTime);
    }

    /**
     * 判断是否已开始执行
     *
     * @return 是否开始
     */
    public boolean hasStart() {
        return Objects.nonNull(startTime);
    }

    public Activity getActivity() {
        return activity;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getFinishTime() {
        return finishTime;
    }

    public ActivityTime(Activity activity) {
        this.activity = activity;
    }
}
