package com.huawei.fitframework.core.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * 为 {@link Optional} 提供依次回退的取值方法。
 * <p>例如 {@code OptionalUtils.get(a).orElse(b).orGetDefault(c)} 先取 {@code a}，为空时取 {@code b}，仍为空时取 {@code c}；
 * 每个提供者只在前面的结果为空时调用。</p>
 */
public final class OptionalUtils {
    private OptionalUtils() {}

    /**
     * 从第一个提供者开始取值。
     *
     * @param supplier 表示第一个提供者的 {@link Supplier}{@code <}{@link Optional}{@code <}{@link T}{@code >>}。
     * @param <T> 表示值的类型。
     * @return 表示取值过程的 {@link OptionalChain}{@code <}{@link T}{@code >}。
     */
    public static <T> OptionalChain<T> get(Supplier<Optional<T>> supplier) {
        return new OptionalChain<>(supplier.get());
    }

    /**
     * 表示依次回退的取值过程。
     *
     * @param <T> 表示值的类型。
     */
    public static final class OptionalChain<T> {
        private final Optional<T> current;

        private OptionalChain(Optional<T> current) {
            this.current = current;
        }

        /**
         * 当前面的结果为空时，从下一个提供者取值。
         *
         * @param supplier 表示下一个提供者的 {@link Supplier}{@code <}{@link Optional}{@code <}{@link T}{@code >>}。
         * @return 表示取值过程的 {@link OptionalChain}{@code <}{@link T}{@code >}。
         */
        public OptionalChain<T> orElse(Supplier<Optional<T>> supplier) {
            return this.current.isPresent() ? this : new OptionalChain<>(supplier.get());
        }

        /**
         * 获取结果，当前面的结果为空时返回默认值提供者提供的值。
         *
         * @param supplier 表示默认值提供者的 {@link Supplier}{@code <}{@link T}{@code >}。
         * @return 表示结果的 {@link T}。
         */
        public T orGetDefault(Supplier<T> supplier) {
            return this.current.orElseGet(supplier);
        }
    }
}
