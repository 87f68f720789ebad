package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.Data;

/**
 * 部署节点信息
 */
@Data
public class DeployNodeVo {
}
