/*
 * Immutable key built through the Lombok builder; equals and hashCode compare all three fields.
 */
package com.huawei.fitframework.broker.server.entity;

import lombok.Builder;
import lombok.EqualsAndHashCode;

/**
 * 表示<code>{@link Fitable}</code>的标识，包含泛服务的id、version以及fitId
 *
 */
@EqualsAndHashCode
@Builder
public class Fitable {
    private final String genericId;
    private final String genericVersion;
    /**
     * Lombok's generated equals treats two null values as matching.
     */
    private final String fitId;
}
