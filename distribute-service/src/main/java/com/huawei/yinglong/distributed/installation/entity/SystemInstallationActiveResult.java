/*
 * Activity result stored per execution for the OS installation steps, with a Lombok builder
 * extending ActivityResult's. The polling handler fills status, per-device overviews and
 * statistics, while the start handler sets only status.
 */
package com.huawei.yinglong.distributed.installation.entity;

import com.huawei.yinglong.bpm.dto.ActivityResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * 系统安装过程中的详细状态信息
 */
@Setter
@Getter
@SuperBuilder
@NoArgsConstructor
public class SystemInstallationActiveResult extends ActivityResult {
    private TaskStatistics taskStatistics;

    private ResultStatus status;

    private List<String> devIds;

    private String taskId;

    private List<DeployTaskDetailVo> overviews;

    private String errMsg;
}
