/*
 * Lombok-generated holder pairing a name and node id with a list of sub-nodes.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * SSH 代理节点及其子节点列表
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SshProxyNodeFit {

    private String name;

    private String nodeId;

    /**
     * Builder.Default makes builder-made objects start with an empty list, not null, when
     * subNodeList is not set.
     */
    @Builder.Default
    private List<SshProxySubNodeFit> subNodeList = new ArrayList<>();
}
