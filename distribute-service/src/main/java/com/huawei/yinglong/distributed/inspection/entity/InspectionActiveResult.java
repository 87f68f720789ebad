/*
 * Turns an inspection run's TaskOverviewDTO into a result for this activity.
 * buildInspectionActiveResult copies progress, overall status and the per-device overviews. It
 * then derives TaskStatistics in two steps: collectOverviewStatus converts each device status, and
 * builderTaskStatistics counts them. Lombok supplies accessors, both constructors, toString and a
 * SuperBuilder that also covers the ActivityResult fields.
 */
package com.huawei.yinglong.distributed.inspection.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckdDevOverviewDTO;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import java.util.List;
import java.util.stream.Collectors;

/**
 * <p>
 * 巡检节点result
 * </p>
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class InspectionActiveResult extends ActivityResult {
    private List<CheckdDevOverviewDTO> overviews;

    private TaskStatistics taskStatistics;

    private double progress;

    /**
     * buildInspectionActiveResult never fills this, so it stays null unless set through the
     * builder or setter.
     */
    private String description;

    private ResultStatus status;


    /**
     * 构建InspectionActiveResult
     *
     * @param overviewDTO 执行结果总概述
     * @return InspectionActiveResult
     */
    public static InspectionActiveResult buildInspectionActiveResult(TaskOverviewDTO overviewDTO) {
        // The overall status passes WAITED as the fallback argument to ResultStatus.of, while
        // device statuses pass FAILED. The same overview list feeds both overviews and
        // taskStatistics, so a null list throws NullPointerException while streaming.
        return InspectionActiveResult.builder()
                .progress(overviewDTO.getProgress())
                .status(ResultStatus.of(overviewDTO.getStatus(),ResultStatus.WAITED))
                .overviews(overviewDTO.getOverviews())
                .taskStatistics(builderTaskStatistics(collectOverviewStatus(overviewDTO.getOverviews())))
                .build();
    }

    /**
     * 收集设备overview的status
     *
     * @param overviewVos vm设备overview
     * @return list<ResultStatus>
     */
    private static List<ResultStatus> collectOverviewStatus(List<CheckdDevOverviewDTO> overviewVos) {
        // Keeps one converted status per overview, in list order, so the list length equals the
        // device count.
        return overviewVos.stream().map(CheckdDevOverviewDTO::getStatus)
                .map(status -> ResultStatus.of(status, ResultStatus.FAILED))
                .collect(Collectors.toList());
    }

    /**
     * 构建TaskStatistics
     *
     * @param statuses 状态集合
     * @return TaskStatistics
     */
    private static TaskStatistics builderTaskStatistics(List<ResultStatus> statuses) {
        // Each total streams the whole list with its own predicate. For example, if [success,
        // failed, running] each match one predicate, the totals are 1, 1, 0 and 1. A status
        // matching none is counted nowhere, and each long count is narrowed to int.
        return TaskStatistics.builder()
                .successNum((int) statuses.stream().filter(ResultStatus::isSuccess).count())
                .failedNum((int) statuses.stream().filter(ResultStatus::isFailed).count())
                .noExecutedNum((int) statuses.stream().filter(ResultStatus::isWaiting).count())
                .runningNum((int) statuses.stream().filter(ResultStatus::isRunning).count())
                .build();
    }
}
