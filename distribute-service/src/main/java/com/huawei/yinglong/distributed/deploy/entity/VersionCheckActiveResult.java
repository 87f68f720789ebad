/*
 * Carries the outcome of a distributed version check activity, adding a progress value, a status,
 * task statistics and per-task detail rows to the ActivityResult base. Lombok supplies getters,
 * setters, toString, both constructors and a builder covering the inherited fields.
 */
package com.huawei.yinglong.distributed.deploy.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * 分布式版本检查结果
 * @className: VersionCheckActiveResult
 *
 */
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class VersionCheckActiveResult extends ActivityResult {

    private double progress;

    private ResultStatus status;

    private TaskStatistics statistics;

    private List<DeployTaskDetailVo> overviews;
}
