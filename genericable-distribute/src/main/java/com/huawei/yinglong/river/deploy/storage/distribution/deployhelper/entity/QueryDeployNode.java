/*
 * Declares a one-method interface that takes a deploy ID and returns a Response wrapping
 * MultiDeployNodes, registered under a generic ID.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * 根据部署Id获取部署应用相关信息
 */
@Genericable("aa98c101a59d4a3396a3164b8359b087")
@FunctionalInterface
public interface QueryDeployNode {
    /**
     * Same string as the Genericable value above; change both together.
     */
    String GENERIC_ID = "aa98c101a59d4a3396a3164b8359b087";

    /*
     * 根据部署Id查询部署结果。
     *
     * @param deployId 表示部署ID
     * @return 返回内容是节点的部署结果。
     */
    Response<MultiDeployNodes> process(String deployId);
}
