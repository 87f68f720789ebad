/*
 * Lombok data holder built like BeatInfo, but with only scene type, callback id and mode, and no
 * timing fields.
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
public class SubscribeBeatInfo {
    private String sceneType;
    private String callbackFitId;
    private String mode;
}
