package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 包解析参数
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateVersionMappingParam {

    // 任务ID
    private String taskId;

    // 文件路径
    private String filePath;

    // 选择的版本
    private String selectVersion;

    // 服务器ip
    private String clusterIp;
}
