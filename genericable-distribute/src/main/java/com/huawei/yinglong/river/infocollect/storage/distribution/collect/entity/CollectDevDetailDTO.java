package com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity;

import lombok.Data;

/**
 * 设备采集详情
 */
@Data
public class CollectDevDetailDTO {
}
