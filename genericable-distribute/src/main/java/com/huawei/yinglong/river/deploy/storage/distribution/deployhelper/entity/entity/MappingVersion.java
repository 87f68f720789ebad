/*
 * Holds one version entry; Lombok generates accessors, a builder and both constructors.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MappingVersion {

    private String version;  // 版本

    private String desc;  // 版本说明

    /**
     * False unless set, through the builder or the no-args constructor.
     */
    private boolean needVersionMapping;

}
