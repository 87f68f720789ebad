package com.huawei.fitframework.configcenter;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * 配置中心客户端。
 *
 */
@Genericable
public interface ConfigCenterClient {
    /**
     * 下载配置文件。
     *
     * @param paths 表示下载的配置文件的路径的 {@link List}{@code <}{@link String}{@code >}。
     * @param onPathsReceived 表示配置文件到达时要执行的函数的 {@link BiConsumer}{@code <}{@link String}{@code ,}{@link Map}{@code
     * <}{@link String}{@code ,}{@link String}{@code >>}。其中：
     * <ul>
     * <li>{@link BiConsumer}{@code <}{@link String}{@code ,}{@link Map}{@code <}{@link String}{@code ,}{@link
     * String}{@code >>}的第一个参数表示接收到的配置文件的路径。</li>
     * <li>{@link BiConsumer}{@code <}{@link String}{@code ,}{@link Map}{@code <}{@link String}{@code ,}{@link
     * String}{@code >>}的第二个参数表示接收到的配置。不会为 {@code null}，表示这一函数不会在配置文件不存在时调用。</li>
     * </ul>
     */
    void download(List<String> paths, BiConsumer<String, Map<String, String>> onPathsReceived);

    /**
     * 下载配置文件。
     *
     * @param path 表示配置文件的路径的 {@link String}。
     * @param onPathReceived 表示配置文件到达时要执行的函数的 {@link BiConsumer}{@code <}{@link String}{@code ,}{@link
     * Map}{@code <}{@link String}{@code ,}{@link String}{@code >>}。其中：
     * <ul>
     * <li>{@link BiConsumer}{@code <}{@link String}{@code ,}{@link Map}{@code <}{@link String}{@code ,}{@link
     * String}{@code >>}的第一个参数表示接收到的配置文件的路径。</li>
     * <li>{@link BiConsumer}{@code <}{@link String}{@code ,}{@link Map}{@code <}{@link String}{@code ,}{@link
     * String}{@code >>}的第二个参数表示接收到的配置。不会为 {@code null}，表示这一函数不会在配置文件不存在时调用。</li>
     * </ul>
     */
    void download(String path, BiConsumer<String, Map<String, String>> onPathReceived);

    /**
     * 下载配置文件。
     *
     * @param path 表示配置文件的路径的 {@link String}。
     * @return 表示下载到的配置的 {@link Map}{@code <}{@link String}{@code ,}{@link String}{@code >}。
     */
    Map<String, String> download(String path);

    /**
     * 注册订阅关系。
     *
     * @param group 表示配置分组的 {@link String}。
     * @param paths 表示订阅的配置文件的路径的 {@link List}{@code <}{@link String}{@code >}。
     */
    void subscribe(String group, List<String> paths);

    /**
     * 注册订阅关系。
     *
     * @param group 表示配置分组的 {@link String}。
     * @param path 表示订阅的配置文件的路径的 {@link String}。
     */
    void subscribe(String group, String path);
}
