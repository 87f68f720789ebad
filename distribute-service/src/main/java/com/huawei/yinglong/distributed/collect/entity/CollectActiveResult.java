/*
 * Holds a collection stage's result: overall progress, merged status and the raw per-device
 * overview. Two static helpers derive the progress and status from an overview, and LldCollectTask
 * builds the result from both helpers before storing it.
 */
package com.huawei.yinglong.distributed.collect.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.util.ProgressUtil;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevOverViewDTO;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import java.util.List;
import java.util.stream.Collectors;

/**
 *  收集阶段结果
 */

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CollectActiveResult extends ActivityResult {
    /**
     * 阶段进度
     */
    @Setter
    @Getter
    private double progress;


    /**
     *  阶段状态
     */
    @Getter
    @Setter
    private ResultStatus status;


    /**
     * 总览信息
     */
    @Getter
    @Setter
    private MultiCollectDevOverViewDTO overView;


    /**
     * Takes each device's progress in list order and leaves the averaging to ProgressUtil; a null
     * device list throws NullPointerException.
     */
    public static double calcProgress(MultiCollectDevOverViewDTO multiCollectDevOverViewDTO) {
        List<Double> progressList = multiCollectDevOverViewDTO.getCollectDevOverViewDTO().stream().map(CollectDevOverViewDTO::getProgress).collect(Collectors.toList());
        return ProgressUtil.averageProgress(progressList);
    }

    /**
     * Each raw device status is converted with WAITED as the fallback, then all are combined by
     * ResultStatus.merge into one stage status.
     */
    public static ResultStatus mergeStatus(MultiCollectDevOverViewDTO multiCollectDevOverViewDTO) {
        List<ResultStatus> collect = multiCollectDevOverViewDTO.getCollectDevOverViewDTO().stream().map(CollectDevOverViewDTO::getStatus)
                .map(status -> ResultStatus.of(status, ResultStatus.WAITED)).collect(Collectors.toList());
        return ResultStatus.merge(collect);
    }
}
