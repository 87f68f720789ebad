/*
 * Chains two dependency resolvers so they act as one. Each yes/no question goes to the first
 * resolver, and the second is asked only when the first says no. Each resolve call tries the first
 * resolver and falls back to the second when the first result is not resolved. The static combine
 * and remove helpers build and take apart such pairs, treating a null resolver as absent and
 * matching the part to remove by reference. Either field may itself be a composite, so chains of
 * more than two resolvers are nested pairs.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.DependencyResolver;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 表示复合的依赖决议方式。
 *
 */
public class DependencyResolverComposite implements DependencyResolver {
    /**
     * Asked first in every query, so its acceptance or resolved result takes precedence over
     * resolver2.
     */
    private final DependencyResolver resolver1;
    private final DependencyResolver resolver2;

    /**
     * 初始化 {@link DependencyResolverComposite} 类的新实例。
     *
     * @param resolver1 表示决议方式1的 {@link DependencyResolver}。
     * @param resolver2 表示决议方式2的 {@link DependencyResolver}。
     */
    public DependencyResolverComposite(DependencyResolver resolver1, DependencyResolver resolver2) {
        this.resolver1 = resolver1;
        this.resolver2 = resolver2;
    }

    @Override
    public boolean isPreferredConstructor(Constructor<?> constructor) {
        return this.test(resolver -> resolver.isPreferredConstructor(constructor));
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Parameter parameter) {
        return this.test(resolver -> resolver.isResolvable(component, parameter));
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Field field) {
        return this.test(resolver -> resolver.isResolvable(component, field));
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Parameter parameter) {
        return this.resolve(resolver -> resolver.resolve(component, parameter));
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Object componentObject, Field field) {
        return this.resolve(resolver -> resolver.resolve(component, componentObject, field));
    }

    private boolean test(Predicate<DependencyResolver> predicate) {
        // Short-circuit OR: when resolver1 returns true, resolver2 is not called at all.
        return predicate.test(this.resolver1) || predicate.test(this.resolver2);
    }

    private DependencyResolvingResult resolve(Function<DependencyResolver, DependencyResolvingResult> resolver) {
        DependencyResolvingResult result = resolver.apply(this.resolver1);
        // When both fail, resolver2's unresolved result is returned as is, so callers still
        // receive a result object they can check with isResolved.
        if (result.isResolved()) {
            return result;
        }
        return resolver.apply(this.resolver2);
    }

    /**
     * 组合两个不同的依赖决议方式。
     *
     * @param resolver1 表示决议方式1的 {@link DependencyResolver}。
     * @param resolver2 表示决议方式2的 {@link DependencyResolver}。
     * @return 表示组合后的决议方式的 {@link DependencyResolver}。
     */
    public static DependencyResolver combine(DependencyResolver resolver1, DependencyResolver resolver2) {
        // Null means no resolver: combine(null, r) returns r itself and combine(null, null)
        // returns null, so a composite built here never holds a null part.
        if (resolver1 == null) {
            return resolver2;
        } else if (resolver2 == null) {
            return resolver1;
        } else {
            return new DependencyResolverComposite(resolver1, resolver2);
        }
    }

    /**
     * 移除组合的依赖决议方式中的某一个。
     *
     * @param total     表示目标的 {@link DependencyResolver}。
     * @param partition 表示需要移除的 {@link DependencyResolver}。
     * @return 表示移除后的决议方式的 {@link DependencyResolver}。
     */
    public static DependencyResolver remove(DependencyResolver total, DependencyResolver partition) {
        // Only the two direct parts are compared, by reference. A partition nested deeper inside
        // either part, or a total that is not a composite, leaves total unchanged. Example:
        // remove(combine(a, b), b) returns a, while remove(combine(combine(a, b), c), b) returns
        // the whole composite.
        if (total instanceof DependencyResolverComposite) {
            DependencyResolverComposite composite = (DependencyResolverComposite) total;
            if (composite.resolver1 == partition) {
                return composite.resolver2;
            } else if (composite.resolver2 == partition) {
                return composite.resolver1;
            } else {
                return total;
            }
        } else {
            return total;
        }
    }
}
