package com.huawei.fitframework.broker.conf;

import java.util.Objects;
import java.util.Optional;

/**
 * 表示泛服务的类型。
 */
public enum GenericableType {
    /**
     * 表示默认类型。
     */
    DEFAULT("default");

    private final String code;

    GenericableType(String code) {
        this.code = code;
    }

    /**
     * 获取类型的代码。
     *
     * @return 表示类型代码的 {@link String}。
     */
    public String code() {
        return this.code;
    }

    /**
     * 根据代码获取泛服务类型。
     *
     * @param code 表示类型代码的 {@link String}。
     * @return 表示泛服务类型的 {@link Optional}{@code <}{@link GenericableType}{@code >}；代码未知时为空。
     */
    public static Optional<GenericableType> fromCode(String code) {
        for (GenericableType type : values()) {
            if (Objects.equals(type.code, code)) {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
