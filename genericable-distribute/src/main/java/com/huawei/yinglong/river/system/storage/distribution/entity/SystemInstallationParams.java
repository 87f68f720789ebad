package com.huawei.yinglong.river.system.storage.distribution.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * OS安装参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SystemInstallationParams {
    /**
     * x86 镜像路径
     */
    private String isoX86Path;

    /**
     * ARM 镜像路径
     */
    private String isoArmPath;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * CPU架构
     */
    private String cpuArchitecture;

    /**
     * 时区
     */
    private String timezone;

    /**
     * 设备id列表
     */
    private List<String> devIds;

    /**
     * 子任务id列表
     */
    private List<String> subTaskIds;

    /**
     * 工作目录
     */
    private String workPath;
}
