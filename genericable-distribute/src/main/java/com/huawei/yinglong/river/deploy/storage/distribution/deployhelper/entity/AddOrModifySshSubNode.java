/*
 * Declares a one-method contract that receives a whole SshProxyNodeFit, holding name, node id and
 * sub-node list together, and answers with a Void-typed Response.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

@FunctionalInterface
@Genericable(AddOrModifySshSubNode.GENERIC_ID)
public interface AddOrModifySshSubNode {
    String GENERIC_ID = "44725ae424a37217cc567b796d8abe4d";

    Response<Void> process(SshProxyNodeFit sshProxyNodeFit);
}
