/*
 * Lists the steps of a disaster-recovery flow, each with an id matched against external task
 * activity ids, a group and an order within the group. canStart checks a step against the recorded
 * timing of every tracked step and a condition map of enabled steps keyed by id. A query step can
 * always start, and the step itself, steps placed after it and steps not enabled never hold it
 * back. An enabled step in a lower group holds it until that step has ended. From group 3 on, a
 * start step waits on an enabled start step with a lower order in its group until that one has
 * been running for more than 20 minutes.
 */
package com.huawei.yinglong.bpm.engine;

import com.huawei.yinglong.smartkit.base.util.ObjectMapperUtils;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 灾备恢复流程节点枚举
 *
 */
public enum Activity {
    /**
     * fc清理环境节点
     */
    QUERY_FC_ENV_CLEAN("queryFcCleanEvnDetail", 1, 1),

    /**
     * UltraVR 部署查询节点
     */
    QUERY_ULTRA_VR("queryUltraVRDeployDetail", 2, 1),

    /**
     * eBackup 部署查询节点
     */
    QUERY_EBACK_UP("queryEBackupDeployDetail", 2, 1),

    /**
     * hicloud部署虚拟机
     */
    START_HICOUD("startHiCloudVmDeploy", 3, 1),

    /**
     * 查询hicloud虚拟机部署进度
     */
    QUERY_HICOUD("queryHiCloudProgress", 3, 2),

    /**
     * 启动dme虚机的部署
     */
    START_DME_VM_DEPLOY("startDmeVmDeploy",3,3),

    /**
     * 查询dme虚机部署进度
     */
    QUERY_EDME("queryDmeDeployDetail",3,4),

    /**
     * 启动DAYU虚机部署
     */
    START_DAYU("startDayuVmDeploy",3,5),

    /**
     * DAYU拉起虚机进度
     */
    QUERY_DAYU("queryDayuProgress",3,6);

    private final String id;
    private final int group;
    private final int order;

    /**
     * Matching ignores case; no match, including a null id, gives an empty Optional.
     */
    public static Optional<Activity> of(String activityId) {
        return Arrays.stream(values())
                .filter(activity -> activity.id.equalsIgnoreCase(activityId))
                .findFirst();
    }

    /**
     * 判断节点是否可以执行
     *
     * @param activityTimes 已经执行节点的耗时情况
     * @param activityCondition 节点可执行条件
     * @return 是否可执行
     */
    public boolean canStart(List<ActivityTime> activityTimes, Map activityCondition) {
        return activityTimes.stream().allMatch(other -> canStart(other, activityCondition));
    }

    private boolean canStart(ActivityTime other, Map activityCondition) {
        //查询节点、节点自身以及排在其后的节点不影响执行
        if (id.contains("query") || equals(other.getActivity()) || isBefore(other.getActivity())) {
            return true;
        }
        //没有编排，不管其他节点如何都可执行
        if (!ObjectMapperUtils.transKey(activityCondition, Boolean.class, other.getActivity().getId(),
                false)) {
            return true;
        }
        //节点组不同，需等到前一组结束
        if (group > other.getActivity().getGroup()) {
            return other.hasEnd();
        }
        //无需等待的前序节点已编排，可直接执行
        if (!needWait(other.getActivity())) {
            return true;
        }
        //判断是否达到容差时间
        return other.hasStart() && other.getStartTime().plusMinutes(20L).isBefore(LocalDateTime.now());
    }

    private boolean isBefore(Activity activity) {
        // Example: QUERY_ULTRA_VR (2,1) is before START_HICOUD (3,1) by group, while
        // START_DME_VM_DEPLOY (3,3) is not before START_HICOUD (3,1), so the later rules decide.
        return group < activity.getGroup() || order < activity.getOrder();
    }

    /**
     * Reached only for steps in the same group. Example: START_DME_VM_DEPLOY (3,3) against an
     * enabled START_HICOUD (3,1) must wait, since both ids start with "start" and 3 > 1; against
     * QUERY_HICOUD (3,2) it never waits.
     */
    private boolean needWait(Activity otherActivity) {
        // 前两组节点无需等待
        if (group < 3) {
            return false;
        }
        //同为启动类节点时，执行顺序靠后的需等待
        return id.startsWith("start") && otherActivity.getId().startsWith("start") && order > otherActivity.getOrder();
    }

    Activity(String id, int group, int order) {
        this.id = id;
        this.group = group;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public int getGroup() {
        return group;
    }

    public int getOrder() {
        return order;
    }
}
