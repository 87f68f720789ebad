/*
 * Creates one shared instance lazily on the first get without arguments and returns it on every
 * later call. Creation runs under a reentrant lock with a creating flag. A nested get made on the
 * same thread during creation returns the object once instantiate has built it, and throws a
 * circular-dependency error before that point. Every constructor parameter must come from the
 * dependency resolver, and a failure resolving one is rethrown with the class and parameter name.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.exception.ObjectInstantiationException;
import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.CircularDependencyException;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentCreationException;
import com.huawei.fitframework.ioc.DependencyResolver;
import com.huawei.fitframework.ioc.UnresolvableDependencyException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 表示单例组件的工厂。
 *
 */
@Slf4j
class SingletonComponentFactory extends AbstractInjectableComponentFactory {
    /**
     * Volatile so the unlocked null check in get sees an instance published by another thread; it
     * is written only while the lock is held.
     */
    private volatile Object instance = null;
    @Getter
    private boolean creating = false;
    private final Lock lock;
    /**
     * The object built by instantiate during the current creation. It is null before construction
     * and is cleared again when create ends.
     */
    private Object creatingComponent;

    /**
     * 使用指定的依赖解决者和组件简述信息初始化 {@link SingletonComponentFactory} 类的新实例。
     *
     * @param dependencyResolver 表示指定的依赖解决者的 {@link DependencyResolver}。
     * @param brief              表示指定的组件简述信息的 {@link ComponentBrief}。
     */
    SingletonComponentFactory(DependencyResolver dependencyResolver, ComponentBrief brief) {
        super(dependencyResolver, brief);
        this.lock = LockUtils.newReentrantLock();
    }

    @Override
    public <T> T get(Object... initialArguments) {
        if (ArrayUtils.isNotEmpty(initialArguments)) {
            throw new ObjectInstantiationException(
                    StringUtils.format("Cannot construct a singleton component with initial arguments. [class={0}]",
                            this.getComponentClass().getName()));
        }
        // Double-checked: once the instance is set, the fast path skips the lock, and the re-check
        // inside covers another thread that finished creation while this one waited.
        if (this.instance == null) {
            return (T) LockUtils.synchronize(this.lock, () -> {
                if (this.instance != null) {
                    return this.instance;
                }
                Object component = this.create();
                // A nested call made during creation must not publish the object. Only the
                // outermost call, after create has reset creating, stores it.
                if (!this.creating) {
                    this.instance = component;
                }
                return component;
            });
        }
        return (T) this.instance;
    }

    private Object create() {
        if (this.isCreating()) {
            // Still inside the constructor call, so no object exists yet to hand back, and the
            // dependency cycle cannot be broken.
            if (this.creatingComponent == null) {
                throw new CircularDependencyException(
                        StringUtils.format("Circular dependency occurs for singleton component. [class={0}]",
                                this.getComponentClass().getName()));
            }
            return this.creatingComponent;
        } else {
            this.creating = true;
            try {
                return super.get();
            } finally {
                // Reset in finally so a failed creation leaves no partial object behind and the
                // next get tries again from scratch.
                this.creatingComponent = null;
                this.creating = false;
            }
        }
    }

    @Override
    protected Object instantiate(Object... initialArguments) {
        Constructor<?> constructor = this.constructor();
        Parameter[] parameters = ReflectionUtils.getParameters(constructor);
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            try {
                arguments[i] = this.getDependencyResolver().resolve(this, parameters[i]).getValue();
            } catch (Throwable t) {
                Throwable cause = t;
                // A ComponentCreationException is unwrapped one level, so the new exception's
                // cause is the underlying failure; any other throwable becomes the cause directly.
                if (cause instanceof ComponentCreationException) {
                    cause = cause.getCause();
                }
                throw new UnresolvableDependencyException(
                        StringUtils.format("Fail to resolve dependency. [class={0}, parameter={1}]",
                                this.getComponentClass().getName(),
                                parameters[i].getName()),
                        cause);
            }
        }
        // Recorded before returning, so a re-entrant get later in this same creation receives this
        // object instead of a circular-dependency error.
        return this.creatingComponent = ReflectionUtils.instantiate(constructor, arguments);
    }

    @Override
    protected boolean matchConstructor(Constructor<?> constructor, Class<?>... argumentClasses) {
        // Only constructors whose every parameter is resolvable match; argumentClasses is ignored,
        // in line with get rejecting initial arguments.
        return Arrays.stream(ReflectionUtils.getParameters(constructor))
                .allMatch(parameter -> this.getDependencyResolver().isResolvable(this, parameter));
    }
}
