/*
 * Declares a single-method contract, bound to GENERIC_ID through the Genericable annotation, that
 * takes a list of service metadata and returns a Boolean.
 */
package com.huawei.fit.registry;

import com.huawei.fit.registry.entity.ServiceMeta;
import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

@Genericable(OnlineFitService.GENERIC_ID)
@FunctionalInterface
public interface OnlineFitService {
    String GENERIC_ID = "2ac926e6e40245b78b7bdda23bcb727b";

    Boolean process(List<ServiceMeta> servers);
}
