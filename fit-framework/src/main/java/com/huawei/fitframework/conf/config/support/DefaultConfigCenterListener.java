/*
 * Routes config-center changes to registered observers. Observers add themselves while being
 * constructed; once the application has started, all their paths are gathered, subscribed under
 * the application's genericables group and downloaded, with each result passed to every observer
 * that accepts the path. Later change notifications arrive as newline-separated path bytes for a
 * group, and those paths are downloaded and handed to the consumer registered for that group, or
 * to the same observer dispatch when the group has none.
 */
package com.huawei.fitframework.conf.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Order;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.configcenter.ConfigCenterClient;
import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.configcenter.ConfigCenterObserver;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.ApplicationStartedObserver;
import com.huawei.fitframework.runtime.PluginBrief;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link ConfigCenterListener} 提提供默认实现，继承了 {@link ApplicationStartedObserver}。
 */
@Fitable
@Order(-1000)
@Slf4j
public class DefaultConfigCenterListener implements ConfigCenterListener, ApplicationStartedObserver {
    /**
     * Separator between paths in the payload received by onConfigPathsChanged.
     */
    private static final char CONFIG_PATH_SEPARATOR = '\n';
    private final List<ConfigCenterObserver> observers = new ArrayList<>();
    private final ConfigCenterClient configCenterClient;
    /**
     * Consumers keyed by subscription group; registering again for the same group replaces the
     * earlier consumer.
     */
    private final Map<String, BiConsumer<String, Map<String, String>>> consumers = new HashMap<>();
    private final String appName;

    /**
     * 构造默认配置监听器类
     *
     * @param configCenterClient 表示配置中心的客户端操作的 {@link ConfigCenterClient}。
     * @param appName 表示应用名的 {@link String}。
     */
    public DefaultConfigCenterListener(ConfigCenterClient configCenterClient,
            @Value("${app.name}") String appName) {
        this.configCenterClient = configCenterClient;
        this.appName = appName;
    }

    /**
     * 添加配置中心观察者
     *
     * @param observer 表示观察者的 {@link ConfigCenterObserver}。
     */
    @Override
    public void addConfigCenterObserver(ConfigCenterObserver observer) {
        // Null observers are dropped silently; duplicates are kept and would be called twice.
        Optional.ofNullable(observer).ifPresent(this.observers::add);
    }

    /**
     * 添加订阅分组的配置观察者
     *
     * @param subscriptionGroup 表示待添加的订阅分组的 {@link String}。
     * @param consumer 表示配置分组中消费修改配置的 {@link BiConsumer}{@code <}{@link String}{@code , }{@link Map}{@code <}{@link String}{@code ,
     * }{@link String}{@code >>}。
     */
    public void addSubscriptionGroupConsumer(String subscriptionGroup,
            BiConsumer<String, Map<String, String>> consumer) {
        Validation.notBlank(subscriptionGroup, "No subscription group.");
        Validation.notNull(consumer,
                "The consumer of subscription group cannot be empty. [subscriptionGroup={0}]",
                subscriptionGroup);
        this.consumers.put(subscriptionGroup, consumer);
    }

    /**
     * 配置变化回调。
     *
     * @param subscriptionGroup 表示待添加配置的订阅分组的 {@link String}。
     * @param configPaths 表示配置地址的 {@code byte[]}。
     */
    public void onConfigPathsChanged(String subscriptionGroup, byte[] configPaths) {
        if (StringUtils.isBlank(subscriptionGroup)) {
            log.warn("No subscription group on config paths changed.");
            return;
        }
        if (configPaths == null) {
            log.warn("No config paths on config paths changed.");
            return;
        }

        // The bytes are decoded as UTF-8 and split on newlines, so the text a, newline, b gives
        // the two paths a and b.
        List<String> configPathList =
                StringUtils.splitToList(new String(configPaths, StandardCharsets.UTF_8), CONFIG_PATH_SEPARATOR);

        log.info("Received config paths changed. [subscriptionGroup={}, configPaths={}]",
                subscriptionGroup,
                configPathList);

        // Groups without a registered consumer fall back to onPropertiesChanged, the same dispatch
        // used at startup.
        BiConsumer<String, Map<String, String>> consumer = this.consumers.getOrDefault(subscriptionGroup,
                this::onPropertiesChanged);
        this.configCenterClient.download(configPathList, consumer);
    }

    /**
     * 配置文件修改后的回调
     *
     * @param configPath 表示修改的配置文件的 {@link String}。
     * @param properties 表示待修改的配置文件属性的 {@link Map}{@code <}{@link String}{@code ,
     * }{@link String}{@code >}。
     */
    public void onPropertiesChanged(String configPath, Map<String, String> properties) {
        // Every observer whose acceptable returns true gets the path and values, in registration
        // order; a failed download arrives here as an empty map.
        this.observers.stream()
                .filter(observer -> observer.acceptable(configPath))
                .forEach(observer -> observer.accept(configPath, properties));
    }

    public void onApplicationStarted(List<PluginBrief> plugins) {
        this.subscribeAndDownloadGenericConfigs();
    }

    private void subscribeAndDownloadGenericConfigs() {
        // Paths are not deduplicated, so a path reported by two observers is appended and
        // downloaded twice.
        List<String> configPathList = this.observers.stream()
                .flatMap(observer -> observer.getConfigPaths().stream())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(configPathList)) {
            return;
        }

        // The app name fills the {0} placeholder, so app name demo gives the group
        // demo:genericables; subscribing happens before the initial download.
        this.configCenterClient.subscribe(
                StringUtils.format(DefaultConfigCenterClient.GENERICABLES_SUBSCRIPTION_GROUP_FORMAT, this.appName),
                configPathList);
        this.configCenterClient.download(configPathList, this::onPropertiesChanged);
    }
}
