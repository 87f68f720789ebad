package com.huawei.fitframework.ioc;

import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 表示组件容器。
 *
 */
public interface ComponentContainer {
    /**
     * 获取容器类型。
     *
     * @return 容器类型 {@link ContainerType}
     */
    ContainerType getContainerType();

    /**
     * 向容器中安装组件注册表。
     *
     * @param registry 表示待安装的组件注册表的 {@link ComponentRegistry}。
     * @throws IllegalArgumentException {@code registry} 为 {@code null} 或已安装。
     */
    void installRegistry(ComponentRegistry registry);

    /**
     * 注册监听 {@link ComponentRegistry} 安装到 {@link ComponentContainer} 的观察器。
     *
     * @param observer 表示监听器的 {@link ComponentRegistry.InstalledObserver}。
     */
    void observeRegistryInstalled(ComponentRegistry.InstalledObserver observer);

    /**
     * 卸载组件注册表。
     *
     * @param registry 表示待卸载注册表的 {@link ComponentRegistry}。
     * @throws IllegalArgumentException 若给定注册表未安装，则抛出。
     */
    void uninstallRegistry(ComponentRegistry registry);

    /**
     * 注册监听 {@link ComponentRegistry} 从 {@link ComponentContainer} 卸载的观察器。
     *
     * @param observer 表示监听器的 {@link ComponentRegistry.UninstalledObserver}。
     */
    void observeRegistryUninstalled(ComponentRegistry.UninstalledObserver observer);

    /**
     * 按照注册表名字索引注册表。
     *
     * @param name 表示注册表名字的 {@link String}。
     * @return 若找到了匹配注册表，则返回表示该注册表的 {@link ComponentRegistry}，否则为 {@code null}。
     */
    Optional<ComponentRegistry> getRegistry(String name);

    /**
     * 获取所有的注册表。
     *
     * @return 表示所有注册表的 {@link List}{@code <}{@link ComponentRegistry}{@code >}。
     */
    List<ComponentRegistry> getRegistries();

    /**
     * 向该容器中添加一个依赖处理器。
     *
     * @param resolver 表示依赖处理器的 {@link DependencyResolver}。
     */
    void addDependencyResolver(DependencyResolver resolver);

    /**
     * 从该容器中移除一个依赖处理器。
     *
     * @param resolver 表示依赖处理器的 {@link DependencyResolver}。
     */
    void removeDependencyResolver(DependencyResolver resolver);

    /**
     * 获取此容器的依赖解决器。
     *
     * @return 表示组件容器依赖解决器的 {@link DependencyResolver}。
     */
    DependencyResolver getDependencyResolver();

    /**
     * 获取此组件容器的委托注册器。
     *
     * @return 表示组件容器委托注册器的 {@link ComponentRegistry}。
     */
    ComponentRegistry getRegistry();

    /**
     * 按照组件名字查找相应的组件简略信息。
     *
     * @param componentName 表示待查找组件名字的 {@link String}。
     * @return 若找到匹配的组件简略信息，则返回表示该组件简略信息的 {@link ComponentBrief}；否则为 {@code null}。
     */
    Optional<ComponentBrief> getBrief(String componentName);

    /**
     * 按照指定类型查找匹配的组件的简略信息。
     *
     * @param expectedComponentClass 表示期望的组件类型的 {@link Class}。
     * @return 若找到与给定类型相匹配的组件简略信息，则返回表示该组件简略信息的 {@link ComponentBrief}；否则为 {@code null}。
     * @throws NullPointerException {@code expectedComponentClass} 为 {@code null}。
     * @throws ObjectInstantiationException 给定的类型存在多个相匹配的组件简略信息。
     */
    Optional<ComponentBrief> getBrief(Class<?> expectedComponentClass);

    /**
     * 按照指定类型查找所有匹配的组件简述信息。
     *
     * @param expectedComponentClass 表示期望的组件类型的 {@link Class}。
     * @return 表示由相应组件简述信息组成的 {@link List}{@code <}{@link ComponentFactory}{@code >}。
     * @throws NullPointerException {@code expectedComponentClass} 为 {@code null}。
     */
    List<ComponentBrief> listBriefs(Class<?> expectedComponentClass);

    /**
     * 获取所有组件的简述信息。
     *
     * @return 表示所有组件简述信息的 {@link List}{@code <}{@link ComponentBrief}{@code >}。
     */
    List<ComponentBrief> listBriefs();

    /**
     * 按照组件名字获取相应的组件实例。
     *
     * @param componentName 表示组件名字的 {@link String}。
     * @param arguments 表示创建组件实例的参数的 {@link Object[]}。
     * @return 若找到匹配组件简述，则返回表示包含组件实例的 {@link Optional}，否则为 {@link Optional#empty()}。
     * @throws ComponentCreationException 创建组件失败。
     */
    Optional<Object> get(String componentName, Object... arguments);

    /**
     * 按照组件类型获取相应的组件实例。
     *
     * @param componentType 表示组件类型的 {@link Type}。
     * @param arguments 表示组件实例化所需参数的 {@link Object[]}。
     * @param <T> 表示组件的类型。
     * @return 若找到匹配组件简述，则返回表示包含组件实例的 {@link Optional}，否则为 {@link Optional#empty()}。
     * @throws IllegalArgumentException {@code componentType} 表示相同类型的组件存在多个。
     * @throws ComponentCreationException 创建组件失败。
     * @throws NoSuchComponentException 无法获取指定类型的组件。
     */
    <T> Optional<T> get(Type componentType, Object... arguments);

    /**
     * 按照名字请求所需组件。
     *
     * @param componentName 表示组件名字的 {@link String}。
     * @param arguments 表示组件实例化所需参数的 {@link Object[]}。
     * @param <T> 所要实例化的组件的类型。
     * @return 若找到匹配组件简述，则返回表示包含组件实例的 {@link Optional}，否则为 {@link Optional#empty()}。
     * @throws NoSuchComponentException 该组件不存在。
     */
    default <T> T require(String componentName, Object... arguments) {
        // An empty result becomes NoSuchComponentException carrying the name. A
        // ComponentCreationException thrown by get is not caught here and reaches the caller
        // unchanged.
        return ObjectUtils.cast(this.get(componentName, arguments)
                .orElseThrow(() -> new NoSuchComponentException(componentName)));
    }

    /**
     * 按照类型请求所需组件。
     *
     * @param componentClass 表示组件类型的 {@link Class}{@code <}{@link T}{@code >}。
     * @param arguments 表示组件实例化所需参数的 {@link Object[]}。
     * @param <T> 所要实例化组件的类型。
     * @return 若找到匹配组件简述，则返回表示包含组件实例的 {@link Optional}，否则为 {@link Optional#empty()}。
     * @throws IllegalArgumentException {@code componentClass} 表示相同类型的组件存在多个。
     * @throws NoSuchComponentException 该组件不存在。
     */
    default <T> T require(Class<T> componentClass, Object... arguments) {
        // The cast to Type selects require(Type, Object...) rather than this overload, so the call
        // does not recurse into itself.
        return this.require(ObjectUtils.<Type>cast(componentClass), arguments);
    }

    /**
     * 按照类型请求所需组件。
     *
     * @param componentType 表示组件类型的 {@link Type}。
     * @param arguments 表示组件实例化所需参数的 {@link Object[]}。
     * @param <T> 表示所要实例化组件的类型。
     * @return 若找到匹配组件简述，则返回表示包含组件实例的 {@link Optional}，否则为 {@link Optional#empty()}。
     * @throws IllegalArgumentException {@code componentType} 表示相同类型的组件存在多个。
     * @throws NoSuchComponentException 该组件不存在。
     */
    default <T> T require(Type componentType, Object... arguments) {
        // An empty result becomes NoSuchComponentException. That exception reports the type name,
        // so generic arguments appear in the message.
        return this.<T>get(componentType, arguments)
                .orElseThrow(() -> new NoSuchComponentException(componentType));
    }

    /**
     * 根据指定类型列举相应的组件。
     *
     * @param componentClass 表示组件类型的 {@link Class}{@code <}{@link T}{@code >}。
     * @param <T> 表示组件的类型。
     * @return 表示给定类型的组件组成的 {@link Map} 的 {@link Map}{@code <}{@link String}{@code , }{@link T}{@code >}。
     * @see #list(Type)
     */
    default <T> Map<String, T> list(Class<T> componentClass) {
        // Class lookups pass includePrototypes=false, while list(Type) passes true. A Class cast to Type
        // therefore takes the other overload and can return a different map for the same class.
        return this.list(componentClass, false);
    }

    /**
     * 根据指定类型列举相应的组件。
     *
     * @param componentType 表示组件类型的 {@link Type}。
     * @param <T> 表示组件的类型。
     * @return 表示给定类型的组件组成的 {@link Map} 的 {@link Map}{@code <}{@link String}{@code , }{@link T}{@code >}。
     * @see #list(Class)
     */
    default <T> Map<String, T> list(Type componentType) {
        // Passing true also includes prototype components, not only singletons.
        // Passing a Class statically typed as Type lands here and not in list(Class).
        return this.list(componentType, true);
    }

    /**
     * 按照组件类型列举所有组件实例。
     * <p>该方法会返回所有符合给定类型的组件实例（包括子类）。</p>
     *
     * @param componentType 表示组件类型的 {@link Type}。
     * @param includePrototypes 表示是否同时列举原型（非单例）组件。
     * @param <T> 表示组件的类型。
     * @return 表示组件名称（唯一）和相应的组件实例的 {@link Map}{@code <}{@link String}{@code , }{@link T}{@code >}。
     */
    <T> Map<String, T> list(Type componentType, boolean includePrototypes);
}
