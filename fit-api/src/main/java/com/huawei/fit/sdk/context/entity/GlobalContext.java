/*
 * Mutable bean carrying a list of Pair values; Lombok generates accessors, equality, toString and
 * a builder, which alone uses the private all-args constructor.
 */
package com.huawei.fit.sdk.context.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class GlobalContext {
    /**
     * Stays null after the no-arg constructor.
     */
    private List<Pair> pair;

    public static GlobalContextBuilder builder() {
        return new GlobalContextBuilder();
    }
}
