/*
 * Builds one immutable per-cluster overview row from a storage inspection overview, a hardware
 * evaluation overview, or both. The single-source factories copy identity, progress and status
 * straight from their one input. The merge factory takes identity from the storage side only and
 * combines the two progress values with ProgressUtil.averageProgress. It maps both statuses to
 * ResultStatus and reduces them with ResultStatus.merge.
 */
package com.huawei.yinglong.distributed.expansion.entity.vo;

import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.util.ProgressUtil;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.HardwareEvaluationOverview;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckdDevOverviewDTO;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.jackson.Jacksonized;

import java.util.Arrays;
import java.util.List;

@Getter
@ToString
@Builder
@Jacksonized
public class ClusterEvaluationOverviewVo {

    private final String model;

    private final String hostName;

    private final String version;

    private final String sn;

    private final String ip;

    private final String status;

    /**
     * In a merged row this is ProgressUtil.averageProgress over the storage and hardware values;
     * otherwise it is the single source's value as given.
     */
    private final double progress;

    /**
     * Both arguments must be non-null and describe the same cluster, since hostName, ip, sn, model
     * and version come only from storageOverView.
     */
    public static ClusterEvaluationOverviewVo buildMergeClusterOverview(CheckdDevOverviewDTO storageOverView,
                                                                        HardwareEvaluationOverview hardwareOverview) {
        collectStatus(storageOverView, hardwareOverview);
        // The status string is the key of the merged ResultStatus, so both inputs' statuses go
        // through ResultStatus.of before merging.
        return builder()
                .ip(storageOverView.getIp())
                .sn(storageOverView.getSn())
                .hostName(storageOverView.getHostName())
                .model(storageOverView.getModel())
                .version(storageOverView.getVersion())
                .progress(ProgressUtil.averageProgress(Arrays.asList(storageOverView.getProgress(),
                        hardwareOverview.getProgress())))
                .status(ResultStatus.merge(collectStatus(storageOverView, hardwareOverview)).getKey())
                .build();
    }

    /**
     * Copies the storage status string unchanged, without the ResultStatus.of conversion used when
     * merging.
     */
    public static ClusterEvaluationOverviewVo buildClusterOverview(CheckdDevOverviewDTO storageOverView) {
        return builder()
                .ip(storageOverView.getIp())
                .sn(storageOverView.getSn())
                .hostName(storageOverView.getHostName())
                .model(storageOverView.getModel())
                .version(storageOverView.getVersion())
                .progress(storageOverView.getProgress())
                .status(storageOverView.getStatus())
                .build();
    }

    /**
     * Hardware-only counterpart of the storage factory above; its status is likewise passed
     * through unconverted.
     */
    public static ClusterEvaluationOverviewVo buildClusterOverview(HardwareEvaluationOverview hardwareOverview) {
        return builder()
                .ip(hardwareOverview.getIp())
                .sn(hardwareOverview.getSn())
                .hostName(hardwareOverview.getHostName())
                .model(hardwareOverview.getModel())
                .version(hardwareOverview.getVersion())
                .progress(hardwareOverview.getProgress())
                .status(hardwareOverview.getStatus())
                .build();
    }

    /**
     * Each raw status is passed to ResultStatus.of with ResultStatus.WAITED as the second
     * argument; the list order is storage, then hardware.
     */
    private static List<ResultStatus> collectStatus(CheckdDevOverviewDTO storageOverView,
                                                    HardwareEvaluationOverview hardwareOverview) {
        return Arrays.asList(ResultStatus.of(storageOverView.getStatus(), ResultStatus.WAITED),
                ResultStatus.of(hardwareOverview.getStatus(), ResultStatus.WAITED));
    }
}
