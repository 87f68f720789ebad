package com.huawei.fit.registry.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Addressing incarnation.
 *
 *      <p>Including the generic incarnation unique identifier and the incarnation unique identifier.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class Fitable {
    /**
     * Generic incarnation unique identifier.
     */
    private String genericId;

    /**
     * Generic incarnation version.
     */
    private String genericVersion;

    /**
     * Incarnation unique id.
     */
    private String fitId;

    /**
     * Incarnation version.
     */
    private String fitVersion;
}
