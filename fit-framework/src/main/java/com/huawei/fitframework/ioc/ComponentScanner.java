package com.huawei.fitframework.ioc;

import java.net.URL;
import java.util.function.Predicate;

/**
 * ComponentScanner接口定义了组件扫描器的基本行为。
 *
 */
public interface ComponentScanner {
    /**
     * 扫描类路径上的所有组件并将它们注册到注册表中。
     *
     * @param registry 表示组件注册表的 {@link ComponentRegistry}。
     */
    void scan(ComponentRegistry registry);

    /**
     * 添加针对类名的过滤器。
     *
     * @param nameFilter 表示过滤条件的 {@link Predicate}。
     * @apiNote <ul>
     * <li>针对同一个扫描器多次调用该方法时，表示与之间的过滤条件是或的关系。</li>
     * </ul>
     */
    void addClassNameFilter(Predicate<String> nameFilter);

    /**
     * 添加针对类所在 {@code .class} 文件 URL的过滤器。
     *
     * @param urlFilter 表示过滤条件的 {@link Predicate}。
     * @apiNote <ul>
     * <li>针对同一个扫描器多次调用该方法时，表示与之间的过滤条件是或的关系。</li>
     * </ul>
     */
    void addUrlFilter(Predicate<URL> urlFilter);

    /**
     * 向扫描器中添加一个组件解析器（Resolver）。
     * <p>同一个扫描器中可以添加多个组件解析器，当解析一个类时，这些组件解析器将被按照添加顺序依次调用。</p>
     * <p>有些注解是装在类型、方法、参数和字段上的，这种称作功能元注解。因此，一般只能扫描到可以组成组件的类，但无法关联到其需要使用的组件。</p>
     * <pre>
     * 为了方便扫描到并正确组装组件所需的数据，最好为每个功能元注解添加一个配套的组件解析器。这个解析器负责在扫描到功能元注解时，装载的元数据能组成一个完整的组件。
     * 这样，组件解析器既能在功能元注解和组件之间牵起一根纽带，也能在配置和组件之间传递信息，还能在组件和组装失败的组件的上下文之间建立联系。
     * </pre>
     *
     * @param resolver 表示待添加的组件解析器的 {@link ComponentResolver}。
     */
    void addComponentResolver(ComponentResolver resolver);

    /**
     * 表示用于创建扫描器的工厂。
     */
    interface Factory {
        /**
         * 根据指定类加载器创建扫描器。
         *
         * @param classLoader 表示用于加载、准备和解析类的类加载器的 {@link ClassLoader}。
         * @return 返回表示新实例化扫描器的 {@link ComponentScanner}。
         */
        ComponentScanner create(ClassLoader classLoader);
    }
}
