/*
 * Single-method contract keyed by GENERIC_ID whose process call takes only a proxy id and returns
 * a Void-typed Response.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 功能描述：用于删除代理
 */
@FunctionalInterface
@Genericable(DeleteNode.GENERIC_ID)
public interface DeleteNode {
    String GENERIC_ID = "70f05e468dc973636ace01436f3d4669";

    Response<Void> process(String proxyId);
}
