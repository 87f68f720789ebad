/*
 * Read-only key/value store shared by node inputs and outputs: the constructor copies the given
 * map, and the getters read from that copy, with optional type checking and non-null enforcement.
 * The typed getter builds on the untyped one, and each require variant builds on the matching get,
 * so a type mismatch is reported before a missing value.
 */
package com.huawei.fitframework.workflow;

import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.workflow.exception.ClassTypeMismatchException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 抽象存取信息的数据结构
 *
 */
public abstract class AbstractPutable implements Putable {
    private final Map<String, Object> map = new HashMap<>();

    protected AbstractPutable(Map<String, Object> map) {
        // Because the entries are copied, later puts on the builder that supplied the map do not
        // change this object.
        this.map.putAll(map);
    }

    @Override
    public Object get(String key) {
        return this.map.get(key);
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        Validation.notNull(clazz, "No class. [key={0}]", key);
        Class<?> actualClass = ReflectionUtils.ignorePrimitiveClass(clazz);
        Object value = this.get(key);
        // A null value, whether the key is absent or stored as null, skips the type check and is
        // returned as null.
        if (value != null && !actualClass.isAssignableFrom(value.getClass())) {
            String message = StringUtils.format("Class type mismatch. [key={0}, expectedClass={1}, actualClass={2}]",
                    key,
                    clazz.getName(),
                    value.getClass().getName());
            throw new ClassTypeMismatchException(message);
        }
        return (T) value;
    }

    @Override
    public Object require(String key) {
        return Validation.notNull(this.get(key),
                () -> new IllegalStateException(StringUtils.format("No required info. [key={0}]", key)));
    }

    @Override
    public <T> T require(String key, Class<T> clazz) {
        return Validation.notNull(this.get(key, clazz),
                () -> new IllegalStateException(StringUtils.format("No required info. [key={0}, class={1}]",
                        key,
                        clazz.getName())));
    }

    @Override
    public Map<String, Object> getAll() {
        return Collections.unmodifiableMap(this.map);
    }
}
