package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.Data;

/**
 * 模板文件解析详情
 */
@Data
public class ParseDetail {
}
