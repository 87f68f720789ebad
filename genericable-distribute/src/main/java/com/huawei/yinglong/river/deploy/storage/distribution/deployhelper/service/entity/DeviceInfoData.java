package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity;

import lombok.Data;

/**
 * 产品信息文件解析出的设备信息
 */
@Data
public class DeviceInfoData {
}
