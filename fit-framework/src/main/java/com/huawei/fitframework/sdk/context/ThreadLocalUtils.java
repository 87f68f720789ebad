package com.huawei.fitframework.sdk.context;

import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 提供有关 {@link ThreadLocal} 的工具方法。
 */
public class ThreadLocalUtils {
    /**
     * 从 {@link ThreadLocal} 缓存中获取数据。
     *
     * @param context 表示存放数据的 {@link ThreadLocal}{@code <}{@link Map}{@code <}{@link String}{@code , }{@link String}{@code >>}。
     * @param key 表示数据的键的 {@link String}。
     * @return 获取结果的 {@link Optional}{@code <}{@link String}{@code >}。
     * @throws IllegalArgumentException 当 {@code context} 为 {@code null} 时。
     */
    public static Optional<String> get(ThreadLocal<Map<String, String>> context, String key) {
        Validation.notNull(context, "Context is null.");
        // A blank key returns before the ThreadLocal is touched, so it never triggers the initial
        // value.
        if (StringUtils.isBlank(key)) {
            return Optional.empty();
        }
        Map<String, String> data = context.get();
        // A null map and an empty map both give an empty result.
        if (MapUtils.isEmpty(data)) {
            return Optional.empty();
        }
        return Optional.ofNullable(data.get(key));
    }

    /**
     * 从 {@link ThreadLocal} 缓存中获取所有数据。
     *
     * @param context 表示存放数据的 {@link ThreadLocal}{@code <}{@link Map}{@code <}{@link String}{@code , }{@link String}{@code >>}。
     * @return 表示所有数据的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     * @throws IllegalArgumentException 当 {@code context} 为 {@code null} 时。
     */
    public static Map<String, String> getAll(ThreadLocal<Map<String, String>> context) {
        Validation.notNull(context, "Context is null.");
        // Returns the thread's live map, not a copy, so changes by the caller change the stored
        // context. Null arises only for a ThreadLocal without an initial value.
        Map<String, String> data = context.get();
        if (data == null) {
            return new HashMap<>();
        }
        return data;
    }

    /**
     * 向 {@link ThreadLocal} 缓存中添加数据。
     *
     * @param context 表示存放数据的 {@link ThreadLocal}{@code <}{@link Map}{@code <}{@link String}{@code , }{@link String}{@code >>}。
     * @param key 表示数据的键的 {@link String}。
     * @param value 表示数据的值的 {@link String}。
     * @return 表示操作是否成功的 {@code boolean}。
     * <ul>
     * <li>当 {@code key} 为 {@code null}、空字符串、空白字符串时，返回 {@code false}。</li>
     * <li>当 {@code value} 为 {@code null} 时，返回 {@code true}。</li>
     * </ul>
     * @throws IllegalArgumentException 当 {@code context} 为 {@code null} 时。
     */
    public static boolean put(ThreadLocal<Map<String, String>> context, String key, String value) {
        Validation.notNull(context, "Context is null.");
        if (StringUtils.isBlank(key)) {
            return false;
        }
        // A null value is not stored, and any existing entry for the key stays as it was. This
        // still counts as success.
        if (value == null) {
            return true;
        }
        // For a ThreadLocal without an initial value, get may return null. In that case a new map
        // is created and bound to the thread.
        Map<String, String> data = ObjectUtils.getIfNull(context.get(), () -> init(context));
        data.put(key, value);
        return true;
    }

    private static Map<String, String> init(ThreadLocal<Map<String, String>> context) {
        Map<String, String> map = new HashMap<>();
        context.set(map);
        return map;
    }

    /**
     * 从 {@link ThreadLocal} 缓存中移除数据。
     *
     * @param context 表示存放数据的 {@link ThreadLocal}。
     * @param key 表示数据的键的 {@link String}。
     * @return 表示操作是否成功的 {@code boolean}。
     * <ul>
     * <li>当 {@code key} 为 {@code null}、空字符串、空白字符串时，返回 {@code false}。</li>
     * <li>其余情况，返回 {@code true}。</li>
     * </ul>
     * @throws IllegalArgumentException 当 {@code context} 为 {@code null} 时。
     */
    public static boolean remove(ThreadLocal<Map<String, String>> context, String key) {
        Validation.notNull(context, "Context is null.");
        if (StringUtils.isBlank(key)) {
            return false;
        }
        Map<String, String> data = context.get();
        // Removing an absent key is a no-op and still returns true.
        if (!MapUtils.isEmpty(data)) {
            data.remove(key);
        }
        // An empty map is unbound from the thread so idle threads hold no leftover map. With an
        // initial value, the next get creates a fresh one.
        if (MapUtils.isEmpty(data)) {
            context.remove();
        }
        return true;
    }

    /**
     * 从 {@link ThreadLocal} 缓存中清除所有数据。
     *
     * @param context 表示存放数据的 {@link ThreadLocal}{@code <}{@link Map}{@code <}{@link String}{@code , }{@link String}{@code >>}。
     * @throws IllegalArgumentException 当 {@code context} 为 {@code null} 时。
     */
    public static void clear(ThreadLocal<Map<String, String>> context) {
        Validation.notNull(context, "Context is null.");
        // Unbinds the thread's map. A later get on a ThreadLocal with an initial value returns a
        // new empty map.
        context.remove();
    }
}
