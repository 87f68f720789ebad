package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.Data;

/**
 * SSH 代理子节点
 */
@Data
public class SshProxySubNodeFit {
}
