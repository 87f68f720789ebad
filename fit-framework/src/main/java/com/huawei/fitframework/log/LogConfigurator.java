package com.huawei.fitframework.log;

/**
 * 表示日志配置器。
 *
 */
public interface LogConfigurator {
    /**
     * 配置日志，同时将日志框架的停止程序设置为应用的关闭钩子。
     * <p>需要将日志框架的配置文件放在FIT运行判断的目录下，才能在FIT框架启动时配置自定义日志。若同时存在多个，则选取相对路径最短的一个。文件名必须带上前缀。</p>
     * <div style="margin-left: 2em">
     *     对于Log4j2框架，配置文件前缀为log4j2.
     * </div>
     * <p>配置文件检查模式：指定的文件无法找到或者不是文件时抛出异常。
     * 其他情况下若未能完成配置，则使用默认的日志配置。</p>
     *
     * @param configurationFile 表示配置文件名的 {@link String}。
     * @throws com.huawei.fitframework.log.exception.LogConfigurationException 当 {@code configurationFile} 表示的文件无法找到或者不是文件时。
     */
    void configure(String configurationFile);
}
