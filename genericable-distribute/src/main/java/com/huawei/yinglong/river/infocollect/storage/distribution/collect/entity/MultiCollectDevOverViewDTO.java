package com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 采集任务中各设备的采集概览
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MultiCollectDevOverViewDTO {
    /**
     * 各设备的采集概览
     */
    private List<CollectDevOverViewDTO> collectDevOverViewDTO;
}
