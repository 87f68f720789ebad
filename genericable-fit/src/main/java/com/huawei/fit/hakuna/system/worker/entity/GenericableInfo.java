package com.huawei.fit.hakuna.system.worker.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 扩展点及其本地实现的信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GenericableInfo {
    /**
     * 扩展点id
     */
    private String id;

    /**
     * 扩展点类型
     */
    private String type;

    /**
     * 本地实现列表
     */
    private List<FitableInfo> fitableInfos;
}
