package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.Data;

/**
 * OS安装校验参数
 */
@Data
public class InstallVerifyParam {
}
