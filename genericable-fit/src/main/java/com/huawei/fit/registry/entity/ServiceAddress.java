package com.huawei.fit.registry.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 *  Service metadata together with the list of addresses serving it.
 *
 */

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class ServiceAddress {
    /**
     * Service metadata.
     */
    private ServiceMeta serviceMeta;

    /**
     * Address list.
     */
    private List<Address> addressList;

}
