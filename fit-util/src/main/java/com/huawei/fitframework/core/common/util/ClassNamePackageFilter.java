package com.huawei.fitframework.core.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 为类名提供按包过滤的过滤器。
 */
public final class ClassNamePackageFilter {
    private static final char PACKAGE_SEPARATOR = '.';

    private ClassNamePackageFilter() {}

    /**
     * 创建只接受指定包（含子包）中的类名的过滤器。
     * <p>例如包 {@code com.a} 接受 {@code com.a.B} 和 {@code com.a.b.C}，不接受 {@code com.ab.C}。
     * 包列表为 {@code null} 或空时，不接受任何类名。</p>
     *
     * @param packages 表示包名列表的 {@link List}{@code <}{@link String}{@code >}。
     * @return 表示类名过滤器的 {@link Predicate}{@code <}{@link String}{@code >}。
     */
    public static Predicate<String> create(List<String> packages) {
        List<String> prefixes = new ArrayList<>();
        if (packages != null) {
            packages.forEach(packageName -> prefixes.add(packageName + PACKAGE_SEPARATOR));
        }
        return className -> className != null && prefixes.stream().anyMatch(className::startsWith);
    }
}
