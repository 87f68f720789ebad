package com.huawei.fitframework.spring.support;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.ComponentFactory;
import com.huawei.fitframework.ioc.ComponentRegistry;
import com.huawei.fitframework.ioc.support.DefaultComponentRegistry;
import com.huawei.fitframework.spring.FitListableBeanFactory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.lang.NonNull;

/**
 * 表示结合了 {@link ComponentRegistry Component 注册表}的 {@link AnnotationConfigApplicationContext Spring 容器}。
 *
 * @see ComponentRegistry
 * @see AnnotationConfigApplicationContext
 * @see ComponentContainer
 */
@Slf4j
public class SpringComponentRegistry extends AnnotationConfigApplicationContext implements ComponentRegistry {
    /**
     * Set only after a refresh returns normally. If the parent refresh throws, this stays false
     * and the next call reaches the parent refresh again.
     */
    private boolean isRefreshed = false;

    /**
     * 以 {@link ComponentContainer Component 容器}实例化 {@link ComponentRegistry Component 注册表}。
     *
     * @param container 表示 Component 容器的 {@link ComponentContainer}。
     * @param name 表示 Component 注册表名称的字符串。
     * @param classLoader 表示 Spring 容器的类加载器的 {@link ClassLoader}。
     */
    public SpringComponentRegistry(ComponentContainer container, String name, ClassLoader classLoader) {
        // Every ComponentRegistry method in this class forwards to the DefaultComponentRegistry
        // built here, reached through this bean factory. The name and container given here are
        // what getName and getContainer later return.
        super(new FitListableBeanFactory(new DefaultComponentRegistry(container, name), classLoader));
    }

    /**
     * 获取 Component 注册表的名称。
     *
     * @return 表示 Component 注册表名称的字符串。
     */
    @Override
    public String getName() {
        return this.getFitBeanFactory().getComponentRegistry().getName();
    }

    /**
     * 获取 Component 容器。
     *
     * @return 表示 Component 容器的 {@link ComponentContainer}。
     */
    @Override
    public ComponentContainer getContainer() {
        return this.getFitBeanFactory().getComponentRegistry().getContainer();
    }

    /**
     * 注册以 {@link ComponentBrief Component 纲要}描述的 Component。
     *
     * @param brief 表示待注册的 Component 抽象描述的 {@link ComponentBrief}。
     */
    @Override
    public void register(ComponentBrief brief) {
        this.getFitBeanFactory().getComponentRegistry().register(brief);
    }

    /**
     * 注册 Component。
     *
     * @param componentName 表示待注册的 Component 名称的字符串。
     * @param component 表示待注册的 Component 的对象。
     */
    @Override
    public void register(String componentName, Object component) {
        this.getFitBeanFactory().getComponentRegistry().register(componentName, component);
    }

    /**
     * 注册 {@link ComponentFactory Component 工厂}。
     *
     * @param factory 表示待注册的 {@link ComponentFactory}。
     */
    @Override
    public void register(ComponentFactory factory) {
        this.getFitBeanFactory().getComponentRegistry().register(factory);
    }

    /**
     * 观察 Component 的注册事件。
     *
     * @param observer 表示观察者 {@link Consumer}。
     */
    @Override
    public void observeComponentRegistered(Consumer<ComponentBrief> observer) {
        this.getFitBeanFactory().getComponentRegistry().observeComponentRegistered(observer);
    }

    /**
     * 取消观察 Component 的注册事件。
     *
     * @param observer 表示要取消观察的观察者 {@link Consumer}。
     */
    @Override
    public void unobserveComponentRegistered(Consumer<ComponentBrief> observer) {
        this.getFitBeanFactory().getComponentRegistry().unobserveComponentRegistered(observer);
    }

    /**
     * 获取指定名称的 {@link ComponentFactory Component 工厂}。
     *
     * @param componentName 表示 Component 名称的字符串。
     * @return 表示指定名称的 {@link ComponentFactory Component 工厂}的 {@link Optional}。
     */
    @Override
    public Optional<ComponentFactory> getComponentFactory(String componentName) {
        return this.getFitBeanFactory().getComponentRegistry().getComponentFactory(componentName);
    }

    /**
     * 获取指定类型的 {@link ComponentFactory Component 工厂}。
     *
     * @param componentClass 表示 Component 的类型的 {@link Class}。
     * @return 包含指定类型的 {@link ComponentFactory Component 工厂}的 {@link List}{@code <}{@link ComponentFactory}{@code >}。
     */
    @Override
    public List<ComponentFactory> listComponentFactories(Class<?> componentClass) {
        return this.getFitBeanFactory().getComponentRegistry().listComponentFactories(componentClass);
    }

    /**
     * 获取指定类型的 {@link ComponentFactory Component 工厂}。
     *
     * @param componentType 表示 Component 的类型的 {@link Type}。
     * @return 包含指定类型的 {@link ComponentFactory Component 工厂}的 {@link List}{@code <}{@link ComponentFactory}{@code >}。
     */
    @Override
    public List<ComponentFactory> listComponentFactories(Type componentType) {
        return this.getFitBeanFactory().getComponentRegistry().listComponentFactories(componentType);
    }

    /**
     * 获取所有的 {@link ComponentFactory Component 工厂}。
     *
     * @return 包含所有 {@link ComponentFactory Component 工厂}的 {@link List}{@code <}{@link ComponentFactory}{@code >}。
     */
    @Override
    public List<ComponentFactory> listComponentFactories() {
        return this.getFitBeanFactory().getComponentRegistry().listComponentFactories();
    }

    /**
     * 预加载所有单例的 Component。
     */
    public void preloadSingletons() {
        log.debug("Preloading singleton components. [registry={}]", this.getName());
        int count = 0;
        // This walks every factory the registry lists at call time. Factories that are not
        // singletons are skipped. With no factories, the loop does nothing and the logged total is
        // 0.
        for (ComponentFactory factory : this.listComponentFactories()) {
            if (factory.isSingleton()) {
                // Each singleton is created with an empty argument array, so preloading never
                // passes constructor arguments.
                DefaultComponentRegistry.instantiate(factory, new Object[0]);
                // This counts singleton factories visited, not distinct instances. A factory that
                // already holds its instance is still counted.
                count++;
            }
        }
        log.debug("Singleton components preloaded. Total {} components loaded!", count);
    }

    @Override
    public void scan(@NonNull String... basePackages) {
        super.scan(basePackages);
    }

    /**
     * 刷新 Spring 容器，已刷新过时不再重复刷新。
     */
    @Override
    public void refresh() {
        // Spring's generic application contexts reject a second refresh with an
        // IllegalStateException, so repeat calls return here as no-ops.
        if (this.isRefreshed) {
            return;
        }
        super.refresh();
        this.isRefreshed = true;
    }

    private FitListableBeanFactory getFitBeanFactory() {
        // The cast holds because the bean factory is the FitListableBeanFactory passed to the
        // parent constructor. Changing that constructor argument would break every delegating
        // method.
        return ObjectUtils.cast(this.getBeanFactory());
    }
}
