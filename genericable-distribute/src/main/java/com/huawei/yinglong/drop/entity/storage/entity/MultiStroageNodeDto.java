package com.huawei.yinglong.drop.entity.storage.entity;

import lombok.Data;

/**
 * 存储集群设备列表
 */
@Data
public class MultiStroageNodeDto {
}
