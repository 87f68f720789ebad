package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.Data;

/**
 * 查询CPU架构参数
 */
@Data
public class CpuArchitectureParam {
}
