package com.huawei.fitframework.ioc;

/**
 * 表示组件工厂。
 *
 */
public interface ComponentFactory extends ComponentBrief {
    /**
     * 按照给定参数的类型实例化组件。
     *
     * @param arguments 表示组件实例化工程中要传入的参数的 {@link Object[]}。
     * @param <T> 所要实例化组件的类型。
     * @return 表示所实例化对象的 {@link T}。
     * @throws ComponentCreationException 组件实例化失败。
     */
    <T> T get(Object... arguments);
}
