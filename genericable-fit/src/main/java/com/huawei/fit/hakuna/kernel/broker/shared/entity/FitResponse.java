/*
 * Carries a response as two raw byte arrays: metadata and data.
 */
package com.huawei.fit.hakuna.kernel.broker.shared.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class FitResponse {
    private byte[] metadata;
    private byte[] data;
}
