/*
 * Resolves a constructor parameter or field from its declared generic type by looking components
 * up in the container. A plain class asks for the single matching brief, List<X> asks for every
 * brief of X, and Map<String, X> maps each component name to its instance. In every case the
 * instance is then fetched by component name.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.exception.ObjectInstantiationException;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.DependencyResolver;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 表示基于组件名字的依赖项解析器。
 *
 */
public class ComponentDependencyResolver implements DependencyResolver {
    private final ComponentContainer container;

    public ComponentDependencyResolver(ComponentContainer container) {
        this.container = Validation.notNull(container,
                "The container of a autowired dependency resolver cannot be null.");
    }

    @Override
    public boolean isPreferredConstructor(Constructor<?> constructor) {
        // Never prefers a constructor, so AbstractInjectableComponentFactory.filterConstructors
        // always falls back to matchConstructor with the given arguments.
        return false;
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Parameter parameter) {
        return false;
    }

    @Override
    public boolean isResolvable(ComponentBrief component, Field field) {
        // Because this returns false, AbstractInjectableComponentFactory builds no field injector,
        // and resolve for fields is reached only through direct calls.
        return false;
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Parameter parameter) {
        return this.resolve(parameter.getParameterizedType());
    }

    @Override
    public DependencyResolvingResult resolve(ComponentBrief component, Object bean, Field field) {
        return this.resolve(field.getGenericType());
    }

    private DependencyResolvingResult resolve(Type requiredType) {
        Object resolved = resolveByType(requiredType);
        // A null here, meaning no matching brief or no instance, becomes the shared failure result
        // rather than a resolved null.
        if (resolved == null) {
            return DependencyResolvingResult.failure();
        }
        return DependencyResolvingResult.create(resolved);
    }

    private Object resolveByType(Type requiredType) {
        if (requiredType instanceof ParameterizedType) {
            return resolveByParameterizedType((ParameterizedType) requiredType);
        } else if (requiredType instanceof Class) {
            // getBrief(Class) is documented to throw ObjectInstantiationException when more than
            // one brief matches.
            return this.container.getBrief((Class<?>) requiredType).map(this::resolve).orElse(null);
        }
        // Any other Type, such as a type variable, a wildcard or a generic array, is rejected with
        // an exception instead of a failure result.
        throw new ObjectInstantiationException(
                StringUtils.format("Cannot resolve dependency by type. [class={0}]", requiredType));
    }

    private Object resolveByParameterizedType(ParameterizedType parameterizedType) {
        Type rawType = parameterizedType.getRawType();
        Type[] argumentTypes = parameterizedType.getActualTypeArguments();
        // Only List<X> with a concrete class argument is supported, so List<? extends X> and
        // List<List<X>> fall through to the exception.
        if (rawType == List.class && argumentTypes.length == 1 && argumentTypes[0] instanceof Class) {
            return this.container.listBriefs((Class<?>) argumentTypes[0]).stream()
                    .map(this::resolve)
                    .collect(Collectors.toList());
        } else if (rawType == Map.class && argumentTypes.length == 2 && argumentTypes[0] == String.class
                && argumentTypes[1] instanceof Class) {
            // The map key is the component name. For example, two briefs of X named "a" and "b"
            // give {a=instance, b=instance}.
            return this.container.listBriefs((Class<?>) argumentTypes[1]).stream()
                    .collect(Collectors.toMap(ComponentBrief::getComponentName, this::resolve));
        }
        throw new ObjectInstantiationException(
                StringUtils.format("Cannot resolve dependency. [class={0}<{1}>]",
                        rawType.getTypeName(),
                        StringUtils.join(", ", argumentTypes)));
    }

    private Object resolve(ComponentBrief brief) {
        // Looks the instance up by name through container.get, so the container decides whether it
        // returns a stored singleton or builds a new instance.
        return brief == null ? null : this.container.get(brief.getComponentName()).orElse(null);
    }
}
