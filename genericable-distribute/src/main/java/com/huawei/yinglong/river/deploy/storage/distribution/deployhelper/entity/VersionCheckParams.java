package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.Data;

/**
 * 版本比对参数
 */
@Data
public class VersionCheckParams {
}
