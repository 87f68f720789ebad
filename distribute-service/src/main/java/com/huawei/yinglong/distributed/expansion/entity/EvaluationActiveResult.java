/*
 * Turns storage and hardware evaluation overviews into one activity result, chosen by evaluation
 * type. The HARDWARE and STORAGE types each build from their own source alone. Any other type
 * takes every row from the storage overview, pairs each row with the hardware entry that has the
 * same IP, averages the two progress values and merges the row statuses. In every path the task
 * statistics are counted from the per-row statuses, which are read with FAILED as the fallback.
 * The top-level status of a single source is read with WAITED as the fallback.
 */
package com.huawei.yinglong.distributed.expansion.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.expansion.entity.vo.ClusterEvaluationOverviewVo;
import com.huawei.yinglong.distributed.util.ProgressUtil;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.HardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class EvaluationActiveResult extends ActivityResult {
    @Getter
    @Setter
    private List<ClusterEvaluationOverviewVo> overviews;
    @Getter
    @Setter
    private TaskStatistics taskStatistics;
    /**
     * In the combined case this holds the averaged progress of the hardware and storage results,
     * not either raw value.
     */
    @Getter
    @Setter
    private double progress;

    /**
     * For a single source this comes from that source's own status; for the combined case it is
     * merged from the per-row statuses.
     */
    @Getter
    @Setter
    private ResultStatus status;

    /**
     * A null evaluationType throws NullPointerException here. Only the combined path reads both
     * overviews, so callers of the single-type paths may pass null for the unused one.
     */
    public static EvaluationActiveResult buildActiveResult(EvaluationType evaluationType,
        TaskOverviewDTO storageOverview, MultiHardwareEvaluationOverview hardwareOverview) {
        if (evaluationType.isHardware()) {
            return buildActiveResult(hardwareOverview);
        } else if (evaluationType.isStorage()) {
            return buildActiveResult(storageOverview);
        }
        return buildMultiActiveResult(storageOverview, hardwareOverview);
    }

    /**
     * Both single-source results are built only so their progress values can be averaged. Their
     * overviews and statistics are discarded in favour of the merged rows.
     */
    private static EvaluationActiveResult buildMultiActiveResult(TaskOverviewDTO storageOverview,
        MultiHardwareEvaluationOverview hardwareOverview) {
        EvaluationActiveResult hardware = buildActiveResult(hardwareOverview);
        EvaluationActiveResult storage = buildActiveResult(storageOverview);
        List<EvaluationActiveResult> results = Arrays.asList(hardware, storage);
        // The storage rows decide which clusters appear. Hardware entries whose IP has no storage
        // row are left out.
        List<ClusterEvaluationOverviewVo> overviewVos = mergeEvaluationOverview(storageOverview, hardwareOverview);
        // The same status list feeds both the merged top-level status and the counts, so the two
        // always agree row for row.
        List<ResultStatus> statuses = collectOverviewStatus(overviewVos);
        return builder().progress(ProgressUtil.averageProgress(collectProgress(results)))
                .status(ResultStatus.merge(statuses))
                .overviews(overviewVos)
                .taskStatistics(builderTaskStatistics(statuses))
                .build();
    }

    /**
     * FAILED is the fallback here, unlike the WAITED fallback used for a whole source's status.
     */
    private static List<ResultStatus> collectOverviewStatus(List<ClusterEvaluationOverviewVo> overviewVos) {
        return overviewVos.stream()
            .map(ClusterEvaluationOverviewVo::getStatus)
            .map(status -> ResultStatus.of(status, ResultStatus.FAILED))
            .collect(Collectors.toList());
    }

    private static List<Double> collectProgress(List<EvaluationActiveResult> results) {
        return results.stream()
            .map(EvaluationActiveResult::getProgress)
            .collect(Collectors.toList());
    }

    /**
     * Collectors.toMap throws IllegalStateException if two hardware entries share an IP. A storage
     * row whose IP has no hardware entry is passed a null hardware overview.
     */
    private static List<ClusterEvaluationOverviewVo> mergeEvaluationOverview(TaskOverviewDTO storageOverview, MultiHardwareEvaluationOverview hardwareOverview) {
        Map<String, HardwareEvaluationOverview> hardwareTable = hardwareOverview.getHardwareEvaluationOverview()
            .stream()
            .collect(Collectors.toMap(HardwareEvaluationOverview::getIp, Function.identity()));

        return storageOverview.getOverviews()
            .stream()
            .map(view -> ClusterEvaluationOverviewVo.buildMergeClusterOverview(view, hardwareTable.get(view.getIp())))
            .collect(Collectors.toList());
    }

    private static EvaluationActiveResult buildActiveResult(TaskOverviewDTO storageOverview) {
        List<ClusterEvaluationOverviewVo> overviews = buildOverviews(storageOverview);
        return builder().progress(storageOverview.getProgress())
                .status(ResultStatus.of(storageOverview.getStatus(), ResultStatus.WAITED))
                .overviews(overviews)
                .taskStatistics(builderTaskStatistics(collectOverviewStatus(overviews)))
                .build();
    }

    private static EvaluationActiveResult buildActiveResult(MultiHardwareEvaluationOverview hardwareOverview) {
        List<ClusterEvaluationOverviewVo> overviews = buildOverviews(hardwareOverview);
        return builder().progress(hardwareOverview.getProgress())
                .status(ResultStatus.of(hardwareOverview.getStatus(), ResultStatus.WAITED))
                .overviews(overviews)
                .taskStatistics(builderTaskStatistics(collectOverviewStatus(overviews)))
                .build();
    }

    /**
     * Each status is tested against four predicates in four separate passes. A status that matches
     * none of them adds to no count, and the long counts are narrowed to int.
     */
    private static TaskStatistics builderTaskStatistics(List<ResultStatus> statuses) {
        return TaskStatistics.builder()
            .successNum((int) statuses.stream().filter(ResultStatus::isSuccess).count())
            .failedNum((int) statuses.stream().filter(ResultStatus::isFailed).count())
            .noExecutedNum((int) statuses.stream().filter(ResultStatus::isWaiting).count())
            .runningNum((int) statuses.stream().filter(ResultStatus::isRunning).count())
            .build();
    }

    /**
     * Maps each storage row one to one through buildClusterOverview, keeping the source order.
     */
    private static List<ClusterEvaluationOverviewVo> buildOverviews(TaskOverviewDTO storageOverview) {
        return storageOverview.getOverviews().stream()
            .map(ClusterEvaluationOverviewVo::buildClusterOverview)
            .collect(Collectors.toList());
    }

    /**
     * This is the hardware counterpart of the overload above. It also keeps the source order,
     * which matters for the averaging only through the result's progress and not the rows.
     */
    private static List<ClusterEvaluationOverviewVo> buildOverviews(MultiHardwareEvaluationOverview hardwareOverview) {
        return hardwareOverview.getHardwareEvaluationOverview().stream()
            .map(ClusterEvaluationOverviewVo::buildClusterOverview)
            .collect(Collectors.toList());
    }
}
