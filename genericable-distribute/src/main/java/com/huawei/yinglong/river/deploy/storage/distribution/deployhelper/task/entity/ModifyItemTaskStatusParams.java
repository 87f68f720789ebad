package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.task.entity;

import lombok.Data;

/**
 * 完成或忽略部署项参数
 */
@Data
public class ModifyItemTaskStatusParams {
}
