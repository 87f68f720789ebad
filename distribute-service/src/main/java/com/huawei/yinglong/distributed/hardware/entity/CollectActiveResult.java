/*
 * The result of the collection step, stored by the poll handler as the activity result: progress,
 * merged status and the raw overview. The two static helpers derive progress and status from the
 * per-device entries of one `MultiCollectDevOverViewDTO`, which the handler passes to both.
 */
package com.huawei.yinglong.distributed.hardware.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.util.ProgressUtil;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevOverViewDTO;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * 采集任务流转的返回结果
 *
 */
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Getter
public class CollectActiveResult extends ActivityResult {
    /**
     * 任务进度
     */
    @Setter
    private double progress;

    /**
     * 任务状态
     */
    @Setter
    private ResultStatus status;

    /**
     * 采集任务的概览
     */
    @Setter
    private MultiCollectDevOverViewDTO overView;

    /**
     * 合并任务的状态
     *
     * @param overView 概览结果
     * @return 状态结果
     */
    public static ResultStatus mergeStatus(MultiCollectDevOverViewDTO overView) {
        // One status is produced per device entry, in list order, using `ResultStatus.WAITED` as
        // the second argument of `ResultStatus.of`. A null device list throws
        // `NullPointerException` at `stream()`.
        List<ResultStatus> statusList = overView.getCollectDevOverViewDTO()
                .stream()
                .map(CollectDevOverViewDTO::getStatus)
                .map(status -> ResultStatus.of(status, ResultStatus.WAITED))
                .collect(Collectors.toList());
        // How the per-device statuses combine into one status is decided entirely by
        // `ResultStatus.merge`.
        return ResultStatus.merge(statusList);
    }

    /**
     * 合并任务的进度
     *
     * @param overView 概览结果
     * @return 进度
     */
    public static double calcProgress(MultiCollectDevOverViewDTO overView) {
        // Device progress values are collected as they are, with no filtering. The averaging,
        // including on an empty list, is left to `ProgressUtil.averageProgress`.
        List<Double> progressList = overView.getCollectDevOverViewDTO()
                .stream()
                .map(CollectDevOverViewDTO::getProgress)
                .collect(Collectors.toList());
        return ProgressUtil.averageProgress(progressList);
    }
}
