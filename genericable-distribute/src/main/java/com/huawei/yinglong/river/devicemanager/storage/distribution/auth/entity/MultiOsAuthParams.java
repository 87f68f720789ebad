/*
 * Plain holder of values whose accessors, equality, toString, builder and both constructors are
 * generated by Lombok.
 */
package com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity;

import com.huawei.yinglong.drop.entity.auth.entity.LoginUser;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The all-args constructor takes fields in declaration order, so reordering them changes its
 * parameter order without a compile error between same-typed fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiOsAuthParams {

    private List<String> uids;

    private LoginUser loginUser;

    private LoginUser rootUser;

    private Integer port;

    private String clusterId;

    private String taskId;

    private String proxyNodeId;
}
