/*
 * Builds component instances in three fixed steps: the subclass's instantiate, then field
 * injection, then non-static @PostConstruct methods. When the factory is constructed it walks the
 * component class and every superclass once, asks the DependencyResolver which fields it can
 * resolve, and collects the initializer methods; the results are stored as two consumers that
 * every get call reuses. Choosing a constructor and matching arguments are left to subclasses
 * through constructor, matchConstructor and instantiate, and create picks the singleton or
 * prototype subclass from the brief.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.exception.ObjectInstantiationException;
import com.huawei.fitframework.core.common.util.FunctionUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentFactory;
import com.huawei.fitframework.ioc.ComponentInitializationException;
import com.huawei.fitframework.ioc.DependencyResolver;
import com.huawei.fitframework.ioc.DependencyResolvingResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * {@link ComponentFactory} 的抽象实现类，该类同时支持组件依赖项的注入。
 *
 */
@Slf4j
public abstract class AbstractInjectableComponentFactory extends AbstractComponentFactory {
    /**
     * Exposed to subclasses and also read by filterConstructors through its getter, so it must be
     * set before any constructor lookup.
     */
    @Getter(AccessLevel.PROTECTED)
    private final DependencyResolver dependencyResolver;

    /**
     * Stays null when no field anywhere in the class hierarchy is resolvable; injectFields checks
     * for null and does nothing in that case.
     */
    private final Consumer<Object> fieldsInjector;
    private final Consumer<Object> componentInitializer;

    /**
     * 使用依赖项解析器和组件简述信息来实例化 {@link AbstractInjectableComponentFactory} 类的新实例。
     *
     * @param dependencyResolver 表示依赖项解析器的 {@link DependencyResolver}。
     * @param brief 表示组件简述信息的 {@link ComponentBrief}。
     * @throws IllegalArgumentException {@code dependencyResolver} 为 {@code null}。
     * @throws IllegalArgumentException {@code brief} 为 {@code null}。
     * @throws IllegalArgumentException {@link ComponentBrief#getComponentName()} 返回值为 {@code null} 或空白。
     * @throws IllegalArgumentException {@link ComponentBrief#getComponentClass()} 返回值为 {@code null}。
     */
    public AbstractInjectableComponentFactory(DependencyResolver dependencyResolver, ComponentBrief brief) {
        // super(brief) must run first because getComponentClass reads fields that
        // AbstractComponentFactory sets. The resolver is then handed this factory before any
        // subclass constructor has run, so only the brief getters are ready at that point.
        super(brief);
        this.dependencyResolver = Validation.notNull(dependencyResolver,
                "The resolver for dependencies cannot be null.");
        // Both consumers are built once per factory, so the reflective walk over fields and
        // methods does not repeat on each get call.
        this.fieldsInjector = this.createInjector(this.getDependencyResolver(), this.getComponentClass());
        this.componentInitializer = this.createInitializer(this.getComponentClass());
    }

    /**
     * 根据给定参数来实例化对象。
     *
     * @param arguments 表示组件对象实例化所需要的最基本的参数列表的 {@link Object[]}。
     * @param <T> 实例对象的类型。
     * @return 表示实例化的对象的 {@link T}。
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(Object... arguments) {
        log.debug("Constructing instance of component. {}", this);
        // Initializers run after injection, so @PostConstruct methods can already see the injected
        // fields.
        T component = (T) this.instantiate(arguments);
        this.injectFields(component);
        this.initializeComponent(component);
        return component;
    }

    /**
     * 注入组件的相应字段。
     *
     * @param component 表示已实例化的组件的 {@link Object}。
     */
    protected void injectFields(Object component) {
        if (this.fieldsInjector != null) {
            this.fieldsInjector.accept(component);
        }
    }

    /**
     * Goes from the component class up through each superclass until getSuperclass returns null.
     * Inherited private fields are included, and each field's injector is folded into one consumer
     * with FunctionUtils.connect.
     */
    private Consumer<Object> createInjector(DependencyResolver dependencyResolver, Class<?> componentClass) {
        Consumer<Object> injector = null;
        Class<?> clazz = componentClass;
        while (clazz != null) {
            Field[] fields = ReflectionUtils.getDeclaredFields(clazz);
            for (Field field : fields) {
                injector = FunctionUtils.connect(injector, this.createInjector(dependencyResolver, field));
            }
            clazz = clazz.getSuperclass();
        }
        return injector;
    }

    private Consumer<Object> createInjector(DependencyResolver dependencyResolver, Field field) {
        // Only the decision whether a field is resolvable is made here. The value itself is
        // resolved again inside the consumer for each new instance.
        if (!dependencyResolver.isResolvable(this, field)) {
            return null;
        }
        return component -> {
            DependencyResolvingResult result = dependencyResolver.resolve(this, component, field);
            // When the dependency cannot be resolved for this instance, the field keeps whatever
            // value the constructor left in it, and no error is raised.
            if (!result.isResolved()) {
                return;
            }
            try {
                ReflectionUtils.setField(component, field, result.getValue());
            } catch (Throwable th) {
                // Logs the field name and value, then rethrows the same throwable unchanged.
                log.error("Fail to inject field. [field={}, value={}]", field.getName(), result.getValue());
                throw th;
            }
        };
    }

    /**
     * 初始化已经构造和注入后的组件实例。
     * <p>该方法将按继承树从子类到父类，按照同一个类中的声明顺序执行初始化方法。</p>
     *
     * @param component 表示待初始化组件的 {@link Object}。
     * @see PostConstruct
     */
    protected void initializeComponent(Object component) {
        if (this.componentInitializer != null) {
            this.componentInitializer.accept(component);
        }
    }

    /**
     * 寻找特定参数列表的构造方法。
     * <p>要获取一个实例化所需参数，{@link #get(Object[])} 会用传入的参数去测试每个构造方法。匹配的判断为：根据
     * {@link AbstractInjectableComponentFactory#getComponentClass() 实例所代表对象的类型} 能从给定参数列表中找到对应位置的入参，且该入参可以赋值给形参，否则称为不匹配</p>
     *
     * @param argumentClasses 表示给定参数列表的类型所组成的列表的 {@link Class}{@code <?>[]}。
     * @return 表示给定参数所匹配的构造方法的 {@link Constructor}{@code <?>}。
     * @throws ObjectInstantiationException 没有找到合适的构造方法。
     */
    protected Constructor<?> constructor(Class<?>... argumentClasses) {
        Constructor<?>[] constructors = ReflectionUtils.getDeclaredConstructors(this.getComponentClass());
        // A class with exactly one declared constructor gets it back without any argument check,
        // so a mismatch only shows up when instantiate invokes it.
        if (constructors.length == 1) {
            return constructors[0];
        }
        // For example, with constructors (String) and (int), no preferred constructor and
        // argumentClasses [String.class], only (String) remains, assuming matchConstructor checks
        // assignability.
        List<Constructor<?>> availableConstructors = filterConstructors(Arrays.asList(constructors), argumentClasses);
        if (availableConstructors.size() < 1) {
            throw new ObjectInstantiationException(
                    StringUtils.format("No matched constructor found. [class={0}, arguments=[{1}]]",
                            this.getComponentClass().getName(),
                            StringUtils.join(", ", Class::getName, argumentClasses)));
        }
        if (availableConstructors.size() > 1) {
            throw new ObjectInstantiationException(StringUtils.format(
                    "Multiply constructors matched for component. [class={0}, arguments=[{1}]]",
                    this.getComponentClass().getName(),
                    StringUtils.join(", ", Class::getName, argumentClasses)));
        }
        return availableConstructors.get(0);
    }

    private List<Constructor<?>> filterConstructors(List<Constructor<?>> constructors,
            Class<?>... argumentClasses) {
        // Preferred constructors take precedence over argument matching: if even one is preferred,
        // argumentClasses is ignored, and two preferred constructors produce the "Multiply
        // constructors" error.
        List<Constructor<?>> availableConstructors = constructors.stream()
                .filter(c -> this.getDependencyResolver().isPreferredConstructor(c))
                .collect(Collectors.toList());
        if (availableConstructors.isEmpty()) {
            availableConstructors = constructors.stream()
                    .filter(c -> this.matchConstructor(c, argumentClasses))
                    .collect(Collectors.toList());
        }
        return availableConstructors;
    }

    /**
     * 识别参数是否与构造方法匹配。
     * <p>若所有参数都是可以赋值的（或在参数类型和实参默认为装箱或拆箱类型）则认为该构造方法匹配。</p>
     *
     * @param constructor 表示待确认的构造方法的 {@link Constructor}。
     * @param argumentClasses 表示待识别的参数的列表的 {@link Class}{@code <?>[]}。
     * @return 若给定的构造方法与参数相匹配，则返回 {@code true}；否则为 {@code false}。
     */
    protected abstract boolean matchConstructor(Constructor<?> constructor, Class<?>... argumentClasses);

    /**
     * 实例化所引用的对象。
     *
     * @param arguments 表示输入参数列表的 {@link Object[]}。
     * @return 表示实例化的对象的 {@link Object}。
     */
    protected abstract Object instantiate(Object... arguments);

    private Consumer<Object> createInitializer(Class<?> componentClass) {
        Consumer<Object> initializer = null;
        Class<?> clazz = componentClass;
        // Same upward walk as the field injector; methods are gathered from the component class
        // first, then its superclasses.
        while (clazz != null) {
            Method[] methods = ReflectionUtils.getDeclaredMethods(clazz);
            for (Method method : methods) {
                initializer = FunctionUtils.connect(initializer, this.createInitializer(method));
            }
            clazz = clazz.getSuperclass();
        }
        return initializer;
    }

    private Consumer<Object> createInitializer(Method method) {
        if (!isInitializingMethod(method)) {
            return null;
        }
        // Thrown while the factory is being constructed, not when get is called, so a bad
        // @PostConstruct signature prevents the factory from being created at all.
        if (method.getParameterCount() > 0) {
            throw new IllegalStateException(
                    StringUtils.format("Initialize method cannot accept any arguments. [signature={0}]",
                            ReflectionUtils.toString(method)));
        }
        return component -> {
            try {
                // Called on every invocation so that private initializer methods can run.
                method.setAccessible(true);
                ReflectionUtils.invoke(component, method);
            } catch (MethodInvocationException ex) {
                throw new ComponentInitializationException(method, ex);
            }
        };
    }

    private static boolean isInitializingMethod(Method method) {
        // 该定义与 javax.annotation.PostConstruct 的定义不完全一致，当前会忽略抛出受检异常的情况（这种情况不常见）。
        return !Modifier.isStatic(method.getModifiers()) && method.isAnnotationPresent(PostConstruct.class);
    }

    /**
     * 根据依赖关系和组件简述信息创建实例。
     * <p>该方法会根据是否为单例创建相应的工厂。</p>
     *
     * @param dependencyResolver 表示依赖关系解析器的 {@link DependencyResolver}。
     * @param brief 表示组件简述信息的 {@link ComponentBrief}。
     * @return 表示创建的实例的 {@link ComponentFactory}。
     * @throws IllegalArgumentException {@link ComponentBrief#getComponentName()} 返回值为 {@code null} 或空白。
     * @throws IllegalArgumentException {@link ComponentBrief#getComponentClass()} 返回值为 {@code null}。
     */
    static ComponentFactory create(DependencyResolver dependencyResolver, ComponentBrief brief) {
        // For a brief using the default isSingleton, a stereotype of "Singleton" in any letter
        // case gives the singleton factory, and any other stereotype, including null, gives a
        // prototype factory.
        if (brief.isSingleton()) {
            return new SingletonComponentFactory(dependencyResolver, brief);
        } else {
            return new PrototypeComponentFactory(dependencyResolver, brief);
        }
    }
}
