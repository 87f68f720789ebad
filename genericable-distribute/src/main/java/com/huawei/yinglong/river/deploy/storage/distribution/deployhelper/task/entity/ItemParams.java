package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity;

import lombok.Data;

/**
 * 重试部署项参数
 */
@Data
public class ItemParams {
}
