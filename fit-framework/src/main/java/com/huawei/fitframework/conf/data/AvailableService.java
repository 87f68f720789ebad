/*
 * Holds one genericable-to-fitable pairing read from a string map under the keys "genericable-id",
 * "genericable-name", "genericable-version" and "fitable-id", and tests whether a requested id,
 * version and fitable id match it.
 */
package com.huawei.fitframework.conf.data;

import java.util.Map;
import java.util.Objects;

import lombok.Getter;

/**
 * 表示 genericable 和 传入的fitable id 信息的匹配关系.
 */
@Getter
public class AvailableService {
    private final String genericableId;
    private final String genericableName;
    private final String genericableVersion;
    private final String fitableId;

    /**
     * A missing key leaves its field null. The name is stored and exposed but never compared.
     */
    public AvailableService(Map<String, String> config) {
        this.genericableId = config.get("genericable-id");
        this.genericableName = config.get("genericable-name");
        this.genericableVersion = config.get("genericable-version");
        this.fitableId = config.get("fitable-id");
    }

    /**
     * 判断当前信息是否与传入的id一致.
     *
     * @param genericableId genericableID信息
     * @param genericableVersion genericable版本信息
     * @param fitableId 传入服务的id信息
     * @return 是否id一致
     */
    public boolean isEquals(String genericableId, String genericableVersion, String fitableId) {
        // Objects.equals lets null match null, so an entry missing a key still matches a query
        // that passes null for it.
        return Objects.equals(this.genericableId, genericableId) && Objects
                .equals(this.genericableVersion, genericableVersion) && Objects.equals(this.fitableId, fitableId);
    }
}
