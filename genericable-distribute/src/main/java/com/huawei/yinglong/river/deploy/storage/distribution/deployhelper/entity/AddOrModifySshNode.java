/*
 * Declares a one-method contract that takes a node id and a name, answering with a Response whose
 * payload type is Void.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

@FunctionalInterface
@Genericable(AddOrModifySshNode.GENERIC_ID)
public interface AddOrModifySshNode {
    String GENERIC_ID = "89de73a27f6e9a45baf9fcdc9295b14f";

    Response<Void> process(String nodeId, String name);
}
