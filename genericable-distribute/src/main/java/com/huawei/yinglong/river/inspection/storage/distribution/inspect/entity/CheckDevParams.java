/*
 * Holds the collection parameters for one device, and StartInspectParams keeps a list of them.
 * Lombok generates the accessors, the builder and both constructors.
 */
package com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity;

import com.huawei.yinglong.river.inspection.storage.distribution.inspect.device.entity.StorageConfigParams;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 收集参数domain
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckDevParams {
    /**
     * dev id
     */
    private String devId;
    /**
     * cluster node ids
     */
    private List<String> clusterNodeIds;

    /**
     * item ids
     */
    private List<String> itemIds;
    /**
     * If the builder or the no-arg constructor does not set this field, it stays null, as the
     * lists above do.
     */
    private StorageConfigParams storageConfigParams;
}
