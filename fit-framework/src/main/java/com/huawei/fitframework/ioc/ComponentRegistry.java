package com.huawei.fitframework.ioc;

import com.huawei.fitframework.core.common.exception.ObjectInstantiationException;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * 表示组件注册器。
 *
 */
public interface ComponentRegistry {
    /**
     * 获取注册表名字。
     *
     * @return 表示注册表名字的 {@link String}。
     */
    String getName();

    /**
     * 获取注册器所属的容器。
     *
     * @return 表示注册表所属容器的 {@link ComponentContainer}。
     * @throws IllegalStateException 该注册表未安装。参见 {@link #getName()}。
     */
    ComponentContainer getContainer();

    /**
     * 向注册表中注册一个组件简述。
     *
     * @param brief 表示组件简述的 {@link ComponentBrief}。
     * @throws IllegalArgumentException {@code brief} 已存在或具备等效简述（同名，相似元数据等）。
     */
    void register(ComponentBrief brief);

    /**
     * 向注册表中注册一个组件。
     * <pre>该方法将在运行期创建的 {@link ComponentFactory 组件工厂} 注册到注册表中。</pre>
     *
     * @param factory 表示组件工厂的 {@link ComponentFactory}。
     * @throws IllegalArgumentException {@code factory} 已存在或具备等效工厂（同名，相似元数据等）。
     */
    void register(ComponentFactory factory);

    /**
     * 注册一个已存在的组件实例到注册表中。
     *
     * @param component 表示已存在的组件实例的 {@link Object}。
     * @throws IllegalArgumentException {@code component} 为 {@code null}。
     */
    default void register(Object component) {
        // Delegates with a null name. How a name is then chosen is left to register(String,
        // Object).
        this.register(null, component);
    }

    /**
     * 注册一个已存在的组件实例到注册表中。
     *
     * @param componentName 表示组件名称的 {@link String}。
     * @param component 表示已存在的组件实例的 {@link Object}。
     * @throws IllegalArgumentException {@code component} 为 {@code null}。
     */
    void register(String componentName, Object component);

    /**
     * 当组件注册时产生的观察器。
     *
     * @param observer 表示观察器的 {@link Consumer}{@code <}{@link ComponentBrief}{@code >}。
     */
    void observeComponentRegistered(Consumer<ComponentBrief> observer);

    /**
     * 取消当组件注册时产生的观察器。
     *
     * @param observer 表示观察器的 {@link Consumer}{@code <}{@link ComponentBrief}{@code >}。
     */
    void unobserveComponentRegistered(Consumer<ComponentBrief> observer);

    /**
     * 根据指定名称获取相应的组件工厂。
     *
     * @param componentName 表示组件名字的 {@link String}。
     * @return 表示组件工程的 {@link Optional}{@code <}{@link ComponentFactory}{@code >}。
     */
    Optional<ComponentFactory> getComponentFactory(String componentName);

    /**
     * 根据指定类型获取相应的组件工厂。
     *
     * @param expectedComponentClass 表示期望的组件类型的 {@link Class}。
     * @return 若找到与给定类型相匹配的组件工厂，则返回表示该组件工厂的 {@link ComponentFactory}；否则为 {@code null}。
     * @throws ObjectInstantiationException 给定的类型存在多个相匹配的组件工厂。
     * @see #getComponentFactory(Type)
     */
    default Optional<ComponentFactory> getComponentFactory(Class<?> expectedComponentClass) {
        // No match yields empty and exactly one match is returned. More than one match throws
        // instead of picking one, so callers never receive an arbitrary factory.
        List<ComponentFactory> factories = this.listComponentFactories(expectedComponentClass);
        if (factories.isEmpty()) {
            return Optional.empty();
        }
        if (factories.size() > 1) {
            throw new ObjectInstantiationException(StringUtils.format(
                    "Multiply component briefs found for the specific class. [class={0}]",
                    expectedComponentClass.getName()));
        }
        return Optional.of(factories.get(0));
    }

    /**
     * 根据指定类型获取相应的组件工厂。
     *
     * @param expectedComponentType 表示期望的组件类型的 {@link Type}。
     * @return 若找到与给定类型相匹配的组件工厂，则返回表示该组件工厂的 {@link ComponentFactory}；否则为 {@code null}。
     * @throws ObjectInstantiationException 给定的类型存在多个相匹配的组件工厂。
     * @see #getComponentFactory(Class)
     */
    default Optional<ComponentFactory> getComponentFactory(Type expectedComponentType) {
        // Same zero/one/many rule as the Class overload, applied to a full Type.
        List<ComponentFactory> factories = this.listComponentFactories(expectedComponentType);
        if (factories.isEmpty()) {
            return Optional.empty();
        }
        if (factories.size() > 1) {
            // The message uses getTypeName, so a parameterized type is printed together with its
            // type arguments.
            throw new ObjectInstantiationException(StringUtils.format(
                    "Multiply component briefs found for the specific class. [class={0}]",
                    expectedComponentType.getTypeName()));
        }
        return Optional.of(factories.get(0));
    }

    /**
     * 根据指定类型获取相应的组件工厂。
     *
     * @param expectedComponentClass 期望的组件的类型
     * @return 组件工厂列表
     */
    List<ComponentFactory> listComponentFactories(Class<?> expectedComponentClass);

    /**
     * 根据指定类型获取相应的组件工厂。
     *
     * @param expectedComponentType 期望的组件的类型
     * @return 组件工厂列表
     */
    List<ComponentFactory> listComponentFactories(Type expectedComponentType);

    /**
     * 获取此注册器中的所有组件工厂。
     *
     * @return 包含全部组件工厂的 {@link List}{@code <}{@link ComponentFactory}{@code >}。
     */
    List<ComponentFactory> listComponentFactories();

    /**
     * 预加载单例。
     */
    void preloadSingletons();

    /**
     * 扫描指定包并且装载可识别的组件。
     *
     * @param basePackages 表示基础包名的 {@link String}{@code []}，为 {@code null} 或空时相当于 {@code new }{@link
     * String}{@code [] { "" }}。
     * @see #refresh()
     */
    void scan(String... basePackages);

    /**
     * 刷新注册器。
     * <p>该方法用于扫描注册的包或类。</p>
     * <p>该方法作为常规调用应用，即 {@link ComponentContainer} 中包含若干个 {@link ComponentRegistry}，在某些场景下仅需要刷新指定注册表时则可用到
     * {@link ComponentRegistry} 中的该方法。</p>
     * <pre>
     * 因{@link ComponentContainer}共享，应用也可单独管理 {@link ComponentRegistry}实例并共享到同一个
     * {@link ComponentContainer}。
     * 应用需要扫描指定包时，可以创建 {@link ComponentRegistry}注册表，并扫描指定包，然后安装到 {@link ComponentContainer}。 一旦安装进去，
     * {@link ComponentContainer}将对每个注册表的 {@link #scan(String...)}和 {@link #refresh()} 方法进行回调。
     * </pre>
     */
    void refresh();

    /**
     * 当注册表安装时产生的观察器。
     */
    @FunctionalInterface
    interface InstalledObserver {
        /**
         * 当注册表安装时触发该方法。
         *
         * @param registry 表示当前已安装注册表的 {@link ComponentRegistry}。
         */
        void onRegistryInstalled(ComponentRegistry registry);
    }

    /**
     * 当注册表被卸载时产生的观察器。
     */
    @FunctionalInterface
    interface UninstalledObserver {
        /**
         * 当注册表卸载时触发该方法。
         * <p>该方法的中 {@link #getContainer()}、{@link #getName()} 和 {@link #refresh()} 方法均是无效的，即分别为
         * {@code null}、{@code null} 和 {@code no-op}。</p>
         *
         * @param registry 表示当前已卸载注册表的 {@link ComponentRegistry}。
         */
        void onRegistryUninstalled(ComponentRegistry registry);
    }
}
