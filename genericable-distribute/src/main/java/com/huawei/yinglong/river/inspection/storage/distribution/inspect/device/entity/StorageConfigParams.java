package com.huawei.yinglong.river.inspection.storage.distribution.inspect.device.entity;

import lombok.Data;

/**
 * 设备的存储配置参数
 */
@Data
public class StorageConfigParams {
}
