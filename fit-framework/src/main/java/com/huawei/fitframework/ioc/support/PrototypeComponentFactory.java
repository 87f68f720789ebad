/*
 * Builds a new component on each request. The constructor is chosen from the classes of the
 * caller's initial arguments. Parameters the dependency resolver can supply are filled by the
 * resolver, and the rest take the initial arguments in order. instantiate turns the arguments into
 * classes, obtains the constructor chosen for them, and then fetches or builds a Factory cached
 * per constructor under a lock. Each Factory fixes, once, which parameters are resolved and which
 * read which argument position, so later creations only evaluate those decisions.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.DependencyResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * 表示原型组件的工厂。
 *
 */
class PrototypeComponentFactory extends AbstractInjectableComponentFactory {
    /**
     * Plain HashMap keyed by constructor; every read and write goes through lock in factory().
     */
    private final Map<Constructor<?>, Factory> factories;
    private final Lock lock;

    /**
     * 使用指定的依赖解决者和组件简述信息初始化 {@link PrototypeComponentFactory} 类的新实例。
     *
     * @param dependencyResolver 表示指定的依赖解决者的 {@link DependencyResolver}。
     * @param brief              表示指定的组件简述信息的 {@link ComponentBrief}。
     */
    PrototypeComponentFactory(DependencyResolver dependencyResolver, ComponentBrief brief) {
        super(dependencyResolver, brief);
        this.factories = new HashMap<>();
        this.lock = LockUtils.newReentrantLock();
    }

    @Override
    protected Object instantiate(Object... initialArguments) {
        Class<?>[] argumentClasses = this.argumentClasses(initialArguments);
        Constructor<?> constructor = this.constructor(argumentClasses);
        return this.factory(constructor).create(initialArguments);
    }

    @Override
    protected boolean matchConstructor(Constructor<?> constructor, Class<?>[] argumentClasses) {
        Parameter[] parameters = ReflectionUtils.getParameters(constructor);
        // Each supplied argument must fill its own parameter, so a constructor with fewer
        // parameters than arguments can never fit.
        if (parameters.length < argumentClasses.length) {
            return false;
        }
        int argumentIndex = 0;
        for (Parameter parameter : parameters) {
            // Parameters the resolver can supply consume no argument; the remaining parameters
            // take the initial arguments strictly in order.
            if (this.getDependencyResolver().isResolvable(this, parameter)) {
                continue;
            }
            // A primitive parameter matches its boxed argument class, since match compares against
            // the wrapper type.
            if (match(parameter.getType(), argumentClasses, argumentIndex++)) {
                continue;
            }
            return false;
        }
        // All arguments must be used. For a constructor (Service s, String n) with Service
        // resolvable, classes [String] match, but [String, Integer] reach this check with
        // argumentIndex 1 and fail.
        return argumentIndex == argumentClasses.length;
    }

    private static boolean match(Class<?> parameterClass, Class<?>[] argumentClasses, int argumentIndex) {
        // No argument left means an unresolvable parameter has nothing to fill it, so the
        // constructor is rejected.
        if (argumentIndex >= argumentClasses.length) {
            return false;
        }
        Class<?> argumentClass = argumentClasses[argumentIndex];
        // A null argument has no class, so it fits any reference-typed parameter but not a
        // primitive one, which cannot hold null.
        if (argumentClass == null) {
            return !parameterClass.isPrimitive();
        } else {
            return ReflectionUtils.ignorePrimitiveClass(parameterClass).isAssignableFrom(argumentClass);
        }
    }

    /**
     * Positions stay aligned with initialArguments, and null entries stay null so that match can
     * treat them as fitting any reference type.
     */
    private Class<?>[] argumentClasses(Object[] initialArguments) {
        Class<?>[] classes = new Class<?>[initialArguments.length];
        for (int i = 0; i < initialArguments.length; i++) {
            Object argument = initialArguments[i];
            if (argument == null) {
                classes[i] = null;
            } else {
                classes[i] = argument.getClass();
            }
        }
        return classes;
    }

    /**
     * Lookup and insert happen under one lock, so concurrent first requests for the same
     * constructor build one Factory and then share it.
     */
    private Factory factory(Constructor<?> constructor) {
        return LockUtils.synchronize(this.lock, () -> {
            Factory factory = this.factories.get(constructor);
            if (factory == null) {
                factory = Factory.create(this, constructor);
                this.factories.put(constructor, factory);
            }
            return factory;
        });
    }

    /**
     * 表示组件的工厂。
     *
     */
    private static class Factory {
        private final Constructor<?> constructor;
        /**
         * One entry per constructor parameter, in declaration order, matching the order
         * ReflectionUtils.instantiate expects.
         */
        private final List<Argument> arguments;

        private Factory(Constructor<?> constructor, List<Argument> arguments) {
            this.constructor = constructor;
            this.arguments = arguments;
        }

        /**
         * Every call evaluates each Argument again: resolvable ones ask the resolver anew, and
         * user inputs are read from this call's array.
         */
        Object create(Object... initialArguments) {
            return ReflectionUtils.instantiate(this.constructor,
                    this.arguments.stream().map(argument -> argument.get(initialArguments)).toArray());
        }

        static Factory create(PrototypeComponentFactory factory, Constructor<?> constructor) {
            Parameter[] parameters = ReflectionUtils.getParameters(constructor);
            List<Argument> arguments = new ArrayList<>(parameters.length);
            // Counts only parameters the resolver cannot supply, so the n-th such parameter reads
            // initialArguments[n]. For example, with (Service s, String n, int k) and Service
            // resolvable, n reads index 0 and k reads index 1.
            int userInputArgumentIndex = 0;
            for (Parameter parameter : parameters) {
                // Same isResolvable test as matchConstructor, which keeps these indexes in line
                // with the argument classes that selected this constructor.
                if (factory.getDependencyResolver().isResolvable(factory, parameter)) {
                    arguments.add(new ResolvableArgument(factory, parameter));
                } else {
                    arguments.add(new UserInputArgument(factory, parameter, userInputArgumentIndex++));
                }
            }
            return new Factory(constructor, arguments);
        }
    }

    /**
     * 表示组件创建时的构造方法参数。
     *
     */
    private abstract static class Argument {
        private final PrototypeComponentFactory factory;
        private final Parameter parameter;

        Argument(PrototypeComponentFactory factory, Parameter parameter) {
            this.factory = factory;
            this.parameter = parameter;
        }

        final PrototypeComponentFactory factory() {
            return this.factory;
        }

        final Parameter parameter() {
            return this.parameter;
        }

        final DependencyResolver dependencyResolver() {
            return this.factory().getDependencyResolver();
        }

        /**
         * 获取参数。
         *
         * @param initialArguments 表示组件的初始化参数的 {@link Object}{@code []}。
         * @return 表示参数实例的 {@link Object}。
         */
        abstract Object get(Object... initialArguments);
    }

    /**
     * 表示可决议的组件创建时的构造方法参数。
     *
     */
    private static class ResolvableArgument extends Argument {
        ResolvableArgument(PrototypeComponentFactory factory, Parameter parameter) {
            super(factory, parameter);
        }

        @Override
        Object get(Object... initialArguments) {
            // Resolved on each creation rather than cached, so every new component receives
            // whatever value the resolver returns at that moment.
            return this.dependencyResolver().resolve(this.factory(), this.parameter()).getValue();
        }
    }

    /**
     * 表示用户指定的组件创建时的构造方法参数。
     *
     */
    private static class UserInputArgument extends Argument {
        private final int argumentIndex;

        UserInputArgument(PrototypeComponentFactory factory, Parameter parameter, int argumentIndex) {
            super(factory, parameter);
            this.argumentIndex = argumentIndex;
        }

        @Override
        Object get(Object... initialArguments) {
            // matchConstructor required exactly one initial argument per such parameter, so for
            // arguments that selected this constructor the fixed index is within the array.
            return initialArguments[this.argumentIndex];
        }
    }
}
