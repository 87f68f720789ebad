package com.huawei.fitframework.core.common.util;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * 表示带有编码的枚举。
 *
 * @param <E> 表示枚举的类型。
 */
public interface CodeableEnum<E extends Enum<E> & CodeableEnum<E>> {
    /**
     * 获取枚举项的编码。
     *
     * @return 表示编码的 {@link Integer}。
     */
    Integer getId();

    /**
     * 获取指定编码的枚举项。
     *
     * @param enumClass 表示枚举类型的 {@link Class}{@code <}{@link E}{@code >}。
     * @param code 表示编码的 {@link Integer}。
     * @param <E> 表示枚举的类型。
     * @return 表示 {@link CodeableEnum#getId()} 与编码相等的枚举项的 {@link E}。
     * @throws IllegalArgumentException 当没有枚举项的编码与 {@code code} 相等时。
     */
    static <E extends Enum<E> & CodeableEnum<E>> E fromCode(Class<E> enumClass, Integer code) {
        return Stream.of(enumClass.getEnumConstants())
                .filter(value -> Objects.equals(value.getId(), code))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(StringUtils.format(
                        "No enum constant with the code. [class={0}, code={1}]", enumClass.getName(), code)));
    }
}
