/*
 * A Spring bean factory bound to one Fit ComponentRegistry and one class loader. A bean definition
 * is registered only when its class file is reachable through that loader or it is one of three
 * whitelisted Spring annotation processors, and each registered class is recorded for type
 * lookups. Fit-annotated types are created through the registry's component factory when one
 * exists and other beans through Spring, always under a swapped context class loader. Fit-path
 * beans then get their Resource and Autowired fields set by hand. Type lookups that find nothing
 * here fall through to the factories of the container's other Spring registries.
 */
package com.huawei.fitframework.spring;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.ioc.ComponentCreationException;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.spring.support.SpringComponentRegistry;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.annotation.CommonAnnotationBeanPostProcessor;
import org.springframework.context.annotation.ConfigurationClassPostProcessor;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.ResolvableType;
import org.springframework.core.type.MethodMetadata;
import org.springframework.lang.NonNull;

/**
 * 支持spring的bean工厂
 *
 */
@Slf4j
public class FitListableBeanFactory extends DefaultListableBeanFactory {
    /**
     * Class names of Spring's annotation processors, which bypass the class-existence check in
     * registerable.
     */
    private static final Set<String> SPRING_WHITE_LIST = new HashSet<>();
    /**
     * Holds the classes of every registered definition. getInternalBean asks Spring when the
     * requested type is assignable from one of them, or when Spring knows a bean of that type.
     */
    private final Set<Class<?>> beanDefinitionClassSet = new HashSet<>();
    /**
     * Ties this factory to the Fit container used for dependency resolution, component factories
     * and cross-factory lookups.
     */
    private final ComponentRegistry componentRegistry;
    /**
     * Must be a URLClassLoader, because isClassExists casts it; it is also the context loader
     * while Spring creates beans.
     */
    private final ClassLoader classLoader;

    static {
        SPRING_WHITE_LIST.add(AutowiredAnnotationBeanPostProcessor.class.getName());
        SPRING_WHITE_LIST.add(ConfigurationClassPostProcessor.class.getName());
        SPRING_WHITE_LIST.add(CommonAnnotationBeanPostProcessor.class.getName());
    }

    public FitListableBeanFactory(ComponentRegistry componentRegistry, ClassLoader classLoader) {
        this.componentRegistry = componentRegistry;
        this.classLoader = classLoader;
        // Registered at construction, so every bean created here has its Fit fields injected.
        this.addBeanPostProcessor(new FitInstantiationAwareBeanPostProcessor(this));
    }

    public ComponentRegistry getComponentRegistry() {
        return this.componentRegistry;
    }

    @Override
    public boolean containsBeanDefinition(@NonNull String beanName) {
        return super.containsBeanDefinition(beanName);
    }

    @Override
    public void registerBeanDefinition(@NonNull String beanName, @NonNull BeanDefinition beanDefinition) {
        // Definitions whose class fails the check are dropped without any log entry.
        if (!this.registerable(beanDefinition)) {
            return;
        }
        log.info("|SpringFitInfo|RegisterBeanDefinition|contextName={}, beanName={}", this.componentRegistry.getName(),
                beanName);
        try {
            // Definitions without a class name, such as factory-method beans, are registered
            // without being recorded in the class set.
            if (StringUtils.isNotBlank(beanDefinition.getBeanClassName())) {
                this.beanDefinitionClassSet.add(this.classLoader.loadClass(beanDefinition.getBeanClassName()));
            }
            super.registerBeanDefinition(beanName, beanDefinition);
        } catch (Exception e) {
            log.debug("Register bean failed. [beanName={}]", beanName, e);
            log.error("Register bean failed. [beanName={}]", beanName);
            // If the class cannot be loaded or registration is rejected, the definition stays
            // unregistered and an IllegalStateException aborts the call.
            throw new IllegalStateException(StringUtils.format("Register bean failed. [beanName={0}]", beanName), e);
        }
    }

    private boolean registerable(BeanDefinition beanDefinition) {
        // When the definition has no class name, its source is expected to be method metadata, and
        // the class declaring that method is checked instead.
        String className = Optional.ofNullable(beanDefinition.getBeanClassName())
                .orElseGet(() -> MethodMetadata.class.cast(beanDefinition.getSource()).getDeclaringClassName());
        return SPRING_WHITE_LIST.contains(className) || this.isClassExists(className);
    }

    private boolean isClassExists(String className) {
        URLClassLoader urlClassLoader = ObjectUtils.cast(this.classLoader);
        // URLClassLoader.findResource searches only this loader's own URLs, not its parents. For
        // example, a.b.Foo passes only if a/b/Foo.class lies on those URLs.
        URL url = urlClassLoader.findResource(className.replace('.', '/') + ".class");
        return url != null;
    }

    @Override
    @NonNull
    public BeanDefinition getBeanDefinition(@NonNull String beanName) throws BeansException {
        return super.getBeanDefinition(beanName);
    }

    @Override
    @NonNull
    protected Object createBean(@NonNull String beanName, @NonNull RootBeanDefinition mbd, Object[] args)
            throws BeanCreationException {
        // Classes without FitableSuite and Fitable are created by Spring with this factory's
        // loader as the context loader, and they skip the manual field resolution below.
        if (this.isSpringBean(mbd)) {
            return this.instantiate(mbd.getTargetType(), () -> super.createBean(beanName, mbd, args), this.classLoader);
        }
        // Fit types are created by the Fit component factory, with the component class's own
        // loader as the context loader. When no factory exists, Spring creates the bean as above.
        Object bean = this.componentRegistry.getComponentFactory(mbd.getTargetType())
                .map(factory -> this.instantiate(factory.getComponentClass(),
                        () -> factory.get(args),
                        factory.getComponentClass().getClassLoader()))
                .orElseGet(() -> this.instantiate(mbd.getTargetType(),
                        () -> super.createBean(beanName, mbd, args),
                        this.classLoader));
        // Sets Resource and Autowired fields declared directly by the bean's runtime class;
        // inherited fields are not visited.
        this.resolveSpringFields(bean);
        log.info("|SpringFitInfo|CreateBean|contextName={}, beanName={}", this.componentRegistry.getName(), beanName);
        return bean;
    }

    private boolean isSpringBean(RootBeanDefinition mbd) {
        return !mbd.getTargetType().isAnnotationPresent(FitableSuite.class)
                && !mbd.getTargetType().isAnnotationPresent(Fitable.class);
    }

    private void resolveSpringFields(Object objectBean) {
        Field[] declaredFields = objectBean.getClass().getDeclaredFields();
        Stream.of(declaredFields)
                .filter(this::isAnnotatedBySpring)
                .forEach(field -> this.resolveSpringField(objectBean, field));
    }

    private boolean isAnnotatedBySpring(Field field) {
        return field.isAnnotationPresent(Resource.class) || field.isAnnotationPresent(Autowired.class);
    }

    private void resolveSpringField(Object objectBean, Field field) {
        // The raw declared type is used; type arguments of a parameterized field type are
        // ignored.
        Class<?> genericClass = field.getType();
        // For an interface type, a bean whose name matches the resolved name is preferred.
        // Otherwise, and for any class type, the bean is looked up by type through getBean.
        Object fieldObj = Optional.ofNullable(this.getInterfaceProxy(genericClass, this.resolveName(field)))
                .orElseGet(() -> this.getBean(genericClass));
        ReflectionUtils.setField(objectBean, field, fieldObj);
    }

    private String resolveName(Field field) {
        // Resource takes precedence over Autowired. Its name is used as written, so the default
        // empty name is blank and matches any bean of the type.
        return this.resolveResource(field).orElseGet(() -> this.resolveAutowired(field));
    }

    private Optional<String> resolveResource(Field field) {
        return Optional.ofNullable(field.getAnnotation(Resource.class)).map(Resource::name);
    }

    private String resolveAutowired(Field field) {
        // With Autowired, a Qualifier value names the bean, and otherwise the field name does; for
        // example, an unqualified field fooService resolves to the name fooService.
        return Optional.ofNullable(field.getAnnotation(Autowired.class))
                .flatMap(autowired -> Optional.ofNullable(field.getAnnotation(Qualifier.class))
                        .map(Qualifier::value))
                .orElseGet(field::getName);
    }

    private Object getInterfaceProxy(Class<?> genericClass, String fieldBeanName) {
        if (!genericClass.isInterface()) {
            return null;
        }
        String[] beanNames = this.getBeanNamesForType(genericClass);
        // With a blank name, any bean of the type may be chosen. If the name is not blank and no
        // bean carries it, null is returned and the caller falls back to a lookup by type.
        return Arrays.stream(beanNames)
                .filter(beanName -> beanName.equals(fieldBeanName) || StringUtils.isBlank(fieldBeanName))
                .findAny()
                .map(this::getBean)
                .orElse(null);
    }

    @Override
    @NonNull
    public <T> T getBean(@NonNull Class<T> requiredType) throws BeansException {
        // Looks in this factory first, then in the factories of the other Spring registries in the
        // container's order; the first non-null bean wins.
        return Optional.ofNullable(this.getInternalBean(requiredType))
                .orElseGet(() -> this.getExternalBean(factory -> factory.getInternalBean(requiredType)));
    }

    @Override
    @NonNull
    public <T> T getBean(@NonNull Class<T> requiredType, Object... args) throws BeansException {
        // Same search as getBean by type, with the arguments passed to whichever factory holds the
        // type.
        return Optional.ofNullable(this.getInternalBean(requiredType, args))
                .orElseGet(() -> this.getExternalBean(factory -> factory.getInternalBean(requiredType, args)));
    }

    @Override
    @NonNull
    public <T> ObjectProvider<T> getBeanProvider(@NonNull Class<T> requiredType) {
        return super.getBeanProvider(requiredType);
    }

    @Override
    @NonNull
    public <T> ObjectProvider<T> getBeanProvider(@NonNull ResolvableType requiredType) {
        return super.getBeanProvider(requiredType);
    }

    private boolean containBeanDefinitionClass(Class<?> clazz) {
        // Matches when the requested type is a supertype of a recorded class, or when Spring
        // already reports a bean name for that type.
        return this.beanDefinitionClassSet.stream().anyMatch(clazz::isAssignableFrom)
                || this.getBeanNamesForType(clazz).length > 0;
    }

    private <T> T getInternalBean(Class<T> requiredType) {
        return this.containBeanDefinitionClass(requiredType) ? super.getBean(requiredType) : null;
    }

    private <T> T getInternalBean(Class<T> requiredType, Object... args) {
        return this.containBeanDefinitionClass(requiredType) ? super.getBean(requiredType, args) : null;
    }

    private <T> T getExternalBean(Function<FitListableBeanFactory, T> beanMapper) {
        List<ComponentRegistry> componentRegistryList = this.componentRegistry.getContainer().getRegistries();
        // Only registries that are SpringComponentRegistry instances are searched, and this
        // factory is excluded.
        List<FitListableBeanFactory> factoryList = componentRegistryList.stream()
                .filter(registry -> registry instanceof SpringComponentRegistry)
                .map(SpringComponentRegistry.class::cast)
                .map(GenericApplicationContext::getBeanFactory)
                .map(FitListableBeanFactory.class::cast)
                .filter(candidate -> candidate != this)
                .collect(Collectors.toList());
        for (FitListableBeanFactory factory : factoryList) {
            // Each candidate is asked through getInternalBean, not getBean, so a lookup never
            // spreads from one foreign factory to the others.
            T object = beanMapper.apply(factory);
            if (object != null) {
                return object;
            }
        }
        // Returns null when no other factory has a definition class assignable to the type or a
        // bean of that type.
        return null;
    }

    private <T> T instantiate(Class<?> componentClass, Supplier<T> beanSupplier, ClassLoader classLoader) {
        // The caller's context class loader is saved so the finally block can restore it whatever
        // the supplier does.
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            return beanSupplier.get();
        } catch (Throwable t) {
            log.error("|SpringFitError|CreateBean|Fail to instantiate bean. [class={}]", componentClass.getName());
            // An existing ComponentCreationException is rethrown unchanged rather than wrapped a
            // second time; any other throwable is wrapped together with the component class.
            if (t instanceof ComponentCreationException) {
                throw (ComponentCreationException) t;
            }
            throw new ComponentCreationException(componentClass, t);
        } finally {
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
    }
}
