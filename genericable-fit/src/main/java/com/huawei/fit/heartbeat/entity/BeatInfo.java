/*
 * Lombok-generated data holder, created through the builder or no-arg constructor; the all-args
 * constructor is private.
 */
package com.huawei.fit.heartbeat.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class BeatInfo {
    private String sceneType;
    /**
     * Boxed timings stay null when the builder leaves them unset.
     */
    private Long interval;
    private Long aliveTime;
    private Long initDelay;
    private String callbackFitId;
}
