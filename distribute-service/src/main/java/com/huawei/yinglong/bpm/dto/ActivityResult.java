/*
 * Holds an activity's status and a map of named result values; putData returns this so entries can
 * be chained.
 */
package com.huawei.yinglong.bpm.dto;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Activity execution results
 */
@Getter
@Setter
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
public class ActivityResult {
    private ProcessStatus activityStatus;

    /**
     * Final with an inline initializer, so Lombok generates no setter for it.
     */
    private final Map<String, Object> data = new HashMap<>();

    public ActivityResult putData(String key, Object value) {
        this.data.put(key, value);
        return this;
    }
}
