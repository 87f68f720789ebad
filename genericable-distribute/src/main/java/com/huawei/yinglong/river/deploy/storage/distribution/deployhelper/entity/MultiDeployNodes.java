/*
 * Bundles a list of deploy node value objects into one bean; Lombok generates accessors, equals
 * and hashCode, a builder and both constructors.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.DeployNodeVo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 存储多个部署节点信息
 *
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MultiDeployNodes {

    /**
     * Stays null when built by the no-argument constructor or by a builder that never sets it.
     */
    private List<DeployNodeVo> deployNodeVo;
}
