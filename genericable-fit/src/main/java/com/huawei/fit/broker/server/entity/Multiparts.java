/*
 * Wraps a list of Multipart values, built through Lombok's builder or no-arg constructor and
 * setters.
 */
package com.huawei.fit.broker.server.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class Multiparts {
    /**
     * Stays null unless set through the setter or the builder.
     */
    private List<Multipart> parts;
}
