/*
 * Lombok value holder for an endpoint's address, protocol and formats, created through the builder
 * or empty constructor because the full constructor is private.
 */
package com.huawei.fit.broker.client.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * fitable特性的实现信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FitableCoordinate {
    private String host;
    /**
     * Boxed, so it stays null when never set.
     */
    private Integer port;
    private String protocol;
    private List<String> formats;
}
