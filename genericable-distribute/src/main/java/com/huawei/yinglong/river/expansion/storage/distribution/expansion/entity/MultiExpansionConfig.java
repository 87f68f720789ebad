package com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity;

import lombok.Data;

/**
 * 扩容配置信息
 */
@Data
public class MultiExpansionConfig {
}
