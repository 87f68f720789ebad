/*
 * Wraps a list of version entries, which stays null until it is set; Lombok generates accessors, a
 * builder and both constructors.
 */
package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiMappingVersions {
    // 映射版本列表
    private List<MappingVersion> mappingVersion;
}
