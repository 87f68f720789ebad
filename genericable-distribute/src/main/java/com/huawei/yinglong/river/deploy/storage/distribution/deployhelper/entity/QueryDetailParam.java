package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.Data;

/**
 * 查询部署节点详情参数
 */
@Data
public class QueryDetailParam {
}
