/*
 * Single-method contract whose call names both a parent proxy id and a sub-proxy id, returning a
 * Void-typed Response.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 功能描述：用于删除子节点
 */
@FunctionalInterface
@Genericable(DeleteSubNode.GENERIC_ID)
public interface DeleteSubNode {
    String GENERIC_ID = "a1cdee0fcde8b030dc6207c96d5063df";

    Response<Void> process(String proxyId, String subProxyId);
}
