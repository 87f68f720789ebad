/*
 * Single-method contract with no arguments whose Response carries a list of SshProxyNodeFit, each
 * holding its own sub-node list.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

import java.util.List;

@FunctionalInterface
@Genericable(GetSshProxyList.GENERIC_ID)
public interface GetSshProxyList {
    String GENERIC_ID = "e8f94cacbe7bfb7cfd48532ad48898bf";

    Response<List<SshProxyNodeFit>> process();

}
