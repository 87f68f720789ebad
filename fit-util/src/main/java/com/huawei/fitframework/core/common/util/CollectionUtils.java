package com.huawei.fitframework.core.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 为集合提供工具方法。
 * <p>各方法将 {@code null} 集合视为空集合，返回的集合均为新建的可修改集合。</p>
 */
public final class CollectionUtils {
    private CollectionUtils() {}

    /**
     * 判断集合是否为 {@code null} 或空集合。
     *
     * @param collection 表示待判断的集合的 {@link Collection}{@code <?>}。
     * @return 若为空，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断集合是否不为空。
     *
     * @param collection 表示待判断的集合的 {@link Collection}{@code <?>}。
     * @return 若不为空，则为 {@code true}；否则为 {@code false}。
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * 将两个列表按顺序连接为新的列表。
     *
     * @param first 表示第一个列表的 {@link List}{@code <}{@link T}{@code >}。
     * @param second 表示第二个列表的 {@link List}{@code <}{@link T}{@code >}。
     * @param <T> 表示元素的类型。
     * @return 表示连接后的列表的 {@link List}{@code <}{@link T}{@code >}。
     */
    public static <T> List<T> connect(List<? extends T> first, List<? extends T> second) {
        List<T> result = new ArrayList<>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    /**
     * 获取两个集合的并集。
     *
     * @param first 表示第一个集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param second 表示第二个集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param <T> 表示元素的类型。
     * @return 表示并集的 {@link Set}{@code <}{@link T}{@code >}。
     */
    public static <T> Set<T> union(Collection<? extends T> first, Collection<? extends T> second) {
        Set<T> result = new HashSet<>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.addAll(second);
        }
        return result;
    }

    /**
     * 获取两个集合的交集。
     *
     * @param first 表示第一个集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param second 表示第二个集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param <T> 表示元素的类型。
     * @return 表示交集的 {@link Set}{@code <}{@link T}{@code >}。
     */
    public static <T> Set<T> intersect(Collection<? extends T> first, Collection<? extends T> second) {
        Set<T> result = new HashSet<>();
        if (first != null && second != null) {
            result.addAll(first);
            result.retainAll(second);
        }
        return result;
    }

    /**
     * 获取在第一个集合中而不在第二个集合中的元素。
     *
     * @param first 表示第一个集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param second 表示第二个集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param <T> 表示元素的类型。
     * @return 表示差集的 {@link Set}{@code <}{@link T}{@code >}。
     */
    public static <T> Set<T> difference(Collection<? extends T> first, Collection<? extends T> second) {
        Set<T> result = new LinkedHashSet<>();
        if (first != null) {
            result.addAll(first);
        }
        if (second != null) {
            result.removeAll(second);
        }
        return result;
    }

    /**
     * 将集合按顺序拆分为若干个不超过指定大小的列表。
     *
     * @param collection 表示待拆分的集合的 {@link Collection}{@code <}{@link T}{@code >}。
     * @param size 表示每个列表的最大大小的 {@code int}。
     * @param <T> 表示元素的类型。
     * @return 表示拆分结果的 {@link List}{@code <}{@link List}{@code <}{@link T}{@code >>}。
     * @throws IllegalArgumentException 当 {@code size} 不大于 0 时。
     */
    public static <T> List<List<T>> split(Collection<T> collection, int size) {
        Validation.greaterThan(size, 0, "The size to split collection must be positive. [size={0}]", size);
        List<List<T>> result = new ArrayList<>();
        List<T> current = new ArrayList<>(size);
        for (T element : ObjectUtils.<Collection<T>>nullIf(collection, new ArrayList<>())) {
            current.add(element);
            if (current.size() == size) {
                result.add(current);
                current = new ArrayList<>(size);
            }
        }
        if (!current.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    /**
     * 获取集合的字符串表示，形如 {@code [a, b]}，{@code null} 表示为 {@code []}。
     *
     * @param collection 表示集合的 {@link Collection}{@code <?>}。
     * @return 表示集合的字符串表示的 {@link String}。
     */
    public static String toString(Collection<?> collection) {
        return "[" + StringUtils.join(", ", collection) + "]";
    }
}
