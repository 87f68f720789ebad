/*
 * 替代说明：本文件替代外部的配置中心服务（泛服务 Append 519a0010b6e943ec9848f9b77b27fd1d、
 * Subscribe 7a896417dc764a7fbb0381bcf128e9ec、Download 918fbf55d64b4de8910d08cfcb41d31c）及其消息通知，
 * 该服务不在本工程中；这里只在内存中保存发布的配置，按路径提供下载，并在配置变化时通知订阅了该路径的订阅者。
 */

package com.huawei.fit.stub.config;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.filter.loadbalance.WorkerFilter;
import com.huawei.fitframework.broker.client.filter.route.FitableIdFilter;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.matata.conf.client.Download;
import com.huawei.matata.conf.subscription.client.Append;
import com.huawei.matata.notification.client.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示配置中心的替身。
 * <p>订阅分组中追加的配置路径和订阅者都保存在内存中。发布某个路径的配置后，订阅了包含该路径的分组的每个订阅者，
 * 都经 {@link Consume} 泛服务中订阅时给出的服务实现，在订阅时给出的进程中收到该路径。</p>
 */
@Slf4j
@FitableSuite
public class ConfigCenter {
    private final BrokerClient brokerClient;
    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
    private final Set<Subscription> subscriptions = ConcurrentHashMap.newKeySet();

    /**
     * 使用 Broker 客户端初始化 {@link ConfigCenter}。
     *
     * @param brokerClient 表示通知订阅者所用的 Broker 客户端的 {@link BrokerClient}。
     */
    public ConfigCenter(BrokerClient brokerClient) {
        this.brokerClient = brokerClient;
    }

    /**
     * 向订阅分组追加配置路径。
     *
     * @param group 表示订阅分组的 {@link String}。
     * @param configPaths 表示配置路径的 {@link List}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = Append.class, id = "ff3b0f5faa36402ba0028111a8a20088")
    public void append(String group, List<String> configPaths) {
        this.groups.computeIfAbsent(group, key -> ConcurrentHashMap.newKeySet()).addAll(configPaths);
    }

    /**
     * 订阅分组。
     *
     * @param workerId 表示接收通知的进程标识的 {@link String}。
     * @param group 表示订阅分组的 {@link String}。
     * @param consumerFitableId 表示接收通知的 {@link Consume} 服务实现标识的 {@link String}。
     */
    @Fitable(generic = Subscribe.class, id = "c48fa0b3f0b74f5b9e5282b978f7a09c")
    public void subscribe(String workerId, String group, String consumerFitableId) {
        this.subscriptions.add(new Subscription(workerId, group, consumerFitableId));
    }

    /**
     * 下载指定路径的配置。
     *
     * @param path 表示配置路径的 {@link String}。
     * @return 表示配置键值对的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}，没有发布过时为空。
     */
    @Fitable(generic = Download.class, id = "1ad097e40ca7468485a27b1f46d4d6fa")
    public Map<String, String> download(String path) {
        return this.configs.getOrDefault(path, Collections.emptyMap());
    }

    /**
     * 发布指定路径的配置，并通知订阅者。通知在返回前完成，某个订阅者通知失败时只记录日志。
     *
     * @param path 表示配置路径的 {@link String}。
     * @param values 表示配置键值对的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    @Fitable(generic = Publish.class, id = "8769d70d303c41d0b9d263ada8c69f88")
    public void publish(String path, Map<String, String> values) {
        this.configs.put(path, new HashMap<>(values));
        log.info("Config published. [path={}, values={}]", path, values);
        byte[] message = path.getBytes(StandardCharsets.UTF_8);
        this.subscriptions.stream()
                .filter(subscription -> this.groups.getOrDefault(subscription.group(), Collections.emptySet())
                        .contains(path))
                .forEach(subscription -> this.notifySubscriber(subscription, message));
    }

    private void notifySubscriber(Subscription subscription, byte[] message) {
        try {
            this.brokerClient.get(Consume.class)
                    .route(new FitableIdFilter(subscription.consumerFitableId()))
                    .filter(new WorkerFilter(subscription.workerId()))
                    .invoke(subscription.group(), message);
        } catch (RuntimeException e) {
            log.warn("Fail to notify subscriber. [subscription={}, reason={}]",
                    subscription,
                    ExceptionUtils.getReason(e));
        }
    }

    private record Subscription(String workerId, String group, String consumerFitableId) {}
}
