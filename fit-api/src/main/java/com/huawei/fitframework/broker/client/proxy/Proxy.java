package com.huawei.fitframework.broker.client.proxy;

import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.core.common.util.Validation;

import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 表示主体函数的代理。
 *
 */
public interface Proxy {
    /**
     * 表示泛服务函数默认的服务版本。
     */
    String GENERICABLE_VERSION = "1.0.0";

    /**
     * 表示服务函数实现默认的服务版本。
     */
    String FITABLE_VERSION = "1.0.0";

    /**
     * 获取创建当前代理的工厂。
     *
     * @return 表示代理工厂的 {@link ProxyFactory}。
     */
    ProxyFactory getFactory();

    /**
     * 获取参数列表。
     *
     * @return 表示函数的参数列表的 {@link List}{@code <}{@link Parameter}{@code >}。
     */
    List<Parameter> getParameters();

    /**
     * 获取函数的返回值类型。
     *
     * @return 表示返回值类型的 {@link Type}。
     */
    Type getReturnType();

    /**
     * 判断该代理是否是泛型代理。
     *
     * @return 若代理是泛型代理，则为 {@code true}，否则为 {@code false}。
     */
    boolean isGenericProxy();

    /**
     * 获取服务名。
     *
     * @return 表示服务名的 {@link String}。
     */
    String getGenericableId();

    /**
     * 获取服务类。
     *
     * @return 表示服务接口的类型的 {@link Class}{@code <?>}。
     */
    Class<?> getGenericableClass();

    /**
     * 获取服务实现名称。
     *
     * @return 表示服务实现名称的 {@link String}。
     */
    String getFitableId();

    /**
     * 获取调用上下文。
     *
     * @return 表示调用上下文的 {@link InvokeContext}。
     */
    InvokeContext getInvokeContext();

    /**
     * 执行函数主体。
     *
     * @param args 表示函数的参数列表的 {@link Object}{@code []}。
     * @param <T> 表示函数的返回类型。
     * @return 表示返回函数执行结果的 {@code T}。
     */
    <T> T execute(Object... args);

    /**
     * 是否跳过安全认证。
     *
     * @return 若该函数跳过安全认证，则为 {@code true}，否则为 {@code false}。
     */
    boolean isTrustIgnored();

    /**
     * 是否忽略AOP增强。
     *
     * @return 若该函数忽略AOP增强，则为 {@code true}，否则为 {@code false}。
     */
    boolean isAopIgnored();

    /**
     * 是否忽略服务网格。
     *
     * @return 若该函数忽略服务网格，则为 {@code true}，否则为 {@code false}。
     */
    boolean isMeshIgnored();

    /**
     * 是否只允许本地调用。
     *
     * @return 若该函数只允许本地调用，则为 {@code true}，否则为 {@code false}。
     */
    boolean isLocalOnly();

    /**
     * 使用代理装饰器工厂在当前代理的基础上进行装饰，生成一个新的代理。
     *
     * @param factory 表示代理装饰器工厂的 {@link ProxyDecoratorFactory}。
     * @return 表示新的代理的 {@link Proxy}。
     */
    default Proxy decoratedBy(ProxyDecoratorFactory factory) {
        // A null factory is rejected here, before decorate is ever called, so the error names the
        // decorator factory.
        Validation.notNull(factory, "The factory to create decorator of proxy cannot be null.");
        // Decoration takes effect only through the returned proxy; callers must keep using that
        // value in place of this one.
        return factory.decorate(this);
    }

    /**
     * 按照指定条件将当前代理对象使用指定的装饰器工厂进行装饰。
     *
     * @param factory 表示代理装饰器工厂的 {@link ProxyDecoratorFactory}。
     * @param condition 表示装饰条件的 {@code boolean}。
     * @return 若 {@code condition} 为 {@code true}，则为已装饰的代理，否则为 {@code this}。
     */
    default Proxy decoratedBy(ProxyDecoratorFactory factory, boolean condition) {
        // When condition is false the factory is never touched, so a null factory is accepted and
        // this same instance is returned.
        return condition ? decoratedBy(factory) : this;
    }
}
