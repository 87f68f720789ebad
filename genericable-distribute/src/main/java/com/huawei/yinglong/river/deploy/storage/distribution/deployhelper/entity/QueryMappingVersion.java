/*
 * Declares a single-method interface that takes a task id, a floating IP and a device type and
 * returns a response holding multiple mapping versions.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiMappingVersions;

@Genericable(QueryMappingVersion.GENERIC_ID)
@FunctionalInterface
public interface QueryMappingVersion {
    /**
     * The interface's annotation uses this constant as its id.
     */
    String GENERIC_ID = "bb6b1e05651d480690d228a4148fb9a2";

    /**
     * Only abstract method, so a lambda can implement it.
     */
    Response<MultiMappingVersions> process(String taskId,String floatIp,String devType);
}
