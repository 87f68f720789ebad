/*
 * Turns a version-check MultiHardwareEvaluationOverview into a result for this activity.
 * buildVersionCheckActiveResult copies progress and overall status and stores the hardware
 * evaluation overviews. It then derives TaskStatistics in two steps: collectOverviewStatus
 * converts each overview status, and builderTaskStatistics counts them. Lombok generates
 * accessors, constructors, toString and a SuperBuilder that includes the ActivityResult fields.
 */
package com.huawei.yinglong.distributed.inspection.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.HardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 版本检查节点result
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VersionCheckActiveResult extends ActivityResult {

    private List<HardwareEvaluationOverview> overviews;

    private TaskStatistics taskStatistics;

    private double progress;

    /**
     * buildVersionCheckActiveResult never sets this, so it stays null unless assigned through the
     * builder or setter.
     */
    private String description;

    private ResultStatus status;

    /**
     * 构建VersionCheckActiveResult
     *
     * @param overviewDTO 执行结果总概述
     * @return VersionCheckActiveResult
     */
    public static VersionCheckActiveResult buildVersionCheckActiveResult(MultiHardwareEvaluationOverview overviewDTO) {
        // getHardwareEvaluationOverview is read twice, once for overviews and once for the
        // statistics, and a null list fails with NullPointerException when streamed. Overall
        // status passes WAITED as the fallback argument to ResultStatus.of, while per-hardware
        // statuses pass FAILED.
        return VersionCheckActiveResult.builder()
                .progress(overviewDTO.getProgress())
                .status(ResultStatus.of(overviewDTO.getStatus(), ResultStatus.WAITED))
                .overviews(overviewDTO.getHardwareEvaluationOverview())
                .taskStatistics(builderTaskStatistics(collectOverviewStatus(overviewDTO.getHardwareEvaluationOverview())))
                .build();
    }

    /**
     * 构建TaskStatistics
     *
     * @param statuses 状态集合
     * @return TaskStatistics
     */
    private static TaskStatistics builderTaskStatistics(List<ResultStatus> statuses) {
        // Streams the list four times, once per predicate. For example, if [waiting, waiting,
        // success] each match one predicate, noExecutedNum is 2 and successNum is 1. A status
        // matching no predicate adds to no total.
        return TaskStatistics.builder()
                .successNum((int) statuses.stream().filter(ResultStatus::isSuccess).count())
                .failedNum((int) statuses.stream().filter(ResultStatus::isFailed).count())
                .noExecutedNum((int) statuses.stream().filter(ResultStatus::isWaiting).count())
                .runningNum((int) statuses.stream().filter(ResultStatus::isRunning).count())
                .build();
    }

    /**
     * 收集设备overview的status
     *
     * @param overviewVos vm设备overview
     * @return list<ResultStatus>
     */
    private static List<ResultStatus> collectOverviewStatus(List<HardwareEvaluationOverview> overviewVos) {
        // Produces one converted status per hardware overview, in list order.
        return overviewVos.stream().map(HardwareEvaluationOverview::getStatus)
                .map(status -> ResultStatus.of(status, ResultStatus.FAILED))
                .collect(Collectors.toList());
    }
}
