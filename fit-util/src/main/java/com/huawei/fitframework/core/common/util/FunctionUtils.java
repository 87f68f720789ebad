package com.huawei.fitframework.core.common.util;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 为函数式接口提供工具方法。
 */
public final class FunctionUtils {
    private FunctionUtils() {}

    /**
     * 将两个消费者连接为依次执行的消费者。任一为 {@code null} 时返回另一个。
     *
     * @param first 表示第一个消费者的 {@link Consumer}{@code <}{@link T}{@code >}。
     * @param second 表示第二个消费者的 {@link Consumer}{@code <}{@link T}{@code >}。
     * @param <T> 表示消费的对象的类型。
     * @return 表示连接后的消费者的 {@link Consumer}{@code <}{@link T}{@code >}。
     */
    public static <T> Consumer<T> connect(Consumer<T> first, Consumer<T> second) {
        if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        } else {
            return first.andThen(second);
        }
    }

    /**
     * 将两个断言以逻辑与组合。任一为 {@code null} 时返回另一个。
     *
     * @param first 表示第一个断言的 {@link Predicate}{@code <}{@link T}{@code >}。
     * @param second 表示第二个断言的 {@link Predicate}{@code <}{@link T}{@code >}。
     * @param <T> 表示断言的对象的类型。
     * @return 表示组合后的断言的 {@link Predicate}{@code <}{@link T}{@code >}。
     */
    public static <T> Predicate<T> and(Predicate<T> first, Predicate<T> second) {
        if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        } else {
            return first.and(second);
        }
    }
}
