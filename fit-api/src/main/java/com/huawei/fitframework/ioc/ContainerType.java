/*
 * Maps each container kind to its code string, and looks a kind up by that code by scanning the
 * constants in declaration order.
 */
package com.huawei.fitframework.ioc;

import lombok.Getter;

/**
 * 表示容器类型的枚举。
 *
 */
public enum ContainerType {
    /**
     * FIT容器
     */
    FIT("fit"),

    /**
     * SPRING容器
     */
    SPRING("spring");

    @Getter
    private final String code;

    ContainerType(String code) {
        this.code = code;
    }

    /**
     * 通过编码获取容器类型。
     *
     * @param code 表示容器编码的 {@link String}。
     * @return 表示容器类型的 {@link ContainerType}。
     */
    public static ContainerType fromCode(String code) {
        for (ContainerType containerType : ContainerType.values()) {
            if (containerType.getCode().equals(code)) {
                return containerType;
            }
        }
        // Unknown codes, including null, return null rather than throwing, because equals on a
        // constant's code is false for null.
        return null;
    }
}
