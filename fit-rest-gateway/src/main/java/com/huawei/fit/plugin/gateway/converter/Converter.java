package com.huawei.fit.plugin.gateway.converter;

/**
 * 表示指定源值和目标值的解析器。
 * <p>解析器是一种有状态的组件，它维护指定源值格式和目标值格式的映射关系。解析器需要实现 {@link #convert(Object)} 方法来执行解析工作。</p>
 *
 */
public interface Converter<T, R> {
    /**
     * 解析指定的源值，得到解析后的值。
     *
     * @param source 表示等待解析的源值的 {@link T}。
     * @return 表示获得的解析后的值的 {@link R}。
     */
    R convert(T source);
}
