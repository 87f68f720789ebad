/*
 * Talks to the remote configuration service through three injected clients: an appender that
 * attaches config paths to a subscription group, a subscriber that registers this worker for a
 * group, and a downloader that fetches key-value pairs for a path. Subscribing always appends the
 * paths but registers each group once per instance, tracked in a lock-guarded set. Downloads
 * swallow failures and yield an empty map. List downloads fan out on Reactor's parallel scheduler,
 * at most ten at a time, and block until every path has been downloaded and passed to the caller's
 * consumer.
 */
package com.huawei.fitframework.conf.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.configcenter.ConfigCenterClient;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.matata.conf.client.Download;
import com.huawei.matata.conf.subscription.client.Append;
import com.huawei.matata.notification.client.Subscribe;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.function.BiConsumer;

import lombok.extern.slf4j.Slf4j;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * {@link ConfigCenterClient} 的默认实现。
 */
@Fitable
@Slf4j
public class DefaultConfigCenterClient implements ConfigCenterClient {
    /**
     * 消息发送者与消息消费者的分组名的格式。
     * <p>占位符 {@code 0} 表示：应用名称。</p>
     */
    public static final String GENERICABLES_SUBSCRIPTION_GROUP_FORMAT = "{0}:genericables";

    /**
     * Upper bound on downloads running at once in the list form of download; it is passed to
     * flatMap as its concurrency limit.
     */
    private static final int CONCURRENCY = 10;

    /**
     * Fitable id handed to the subscriber with every group registration.
     */
    private static final String MQ_CLIENT_CONSUMER_FITABLE_ID = "109a2bcd568e4b2e9eba65a73a4fe69d";

    private final String workerId;
    private final Download downloader;
    private final Append appender;
    private final Subscribe subscriber;

    private final Lock lock = LockUtils.newReentrantLock();
    /**
     * Groups this instance has registered with the subscriber; entries are added only under the
     * lock and only after the subscriber call returns without throwing, so a failed registration
     * is tried again on the next subscribe for that group.
     */
    private final Set<String> subscribedGroups = new HashSet<>();

    /**
     * 构造默认的动态配置客户端。
     *
     * @param workerId 表示实例 id 的 {@link String}。
     * @param downloader 表示配置下载器的 {@link Download}。
     * @param subscriber 表示订阅器的 {@link Subscribe}。
     * @param appender 表示息订阅者动态追加配置地址器的 {@link Append}。
     */
    public DefaultConfigCenterClient(@Value("${server.id}") String workerId, Download downloader, Subscribe subscriber,
            Append appender) {
        // A blank server id fails construction here, so every later subscriber call carries a
        // non-blank worker id.
        this.workerId = Validation.notBlank(workerId, "No worker id.");
        log.info("DefaultConfigCenterClient received worker id is {}.", this.workerId);
        this.downloader = downloader;
        this.appender = appender;
        this.subscriber = subscriber;
    }

    /**
     * 订阅指定配置分组地址的配置变更。
     *
     * @param subscriptionGroup 表示订阅组的 {@link String}。
     * @param configPath 表示配置地址的 {@link String}。
     */
    public void subscribe(String subscriptionGroup, String configPath) {
        Validation.notBlank(configPath, "No config path to subscribe.");
        // The blank check runs before wrapping because a single blank path would otherwise pass
        // the list form's non-empty check.
        subscribe(subscriptionGroup, Collections.singletonList(configPath));
    }

    /**
     * 订阅指定配置分组多个地址的配置变更。
     *
     * @param subscriptionGroup 表示订阅组的 {@link String}。
     * @param configPaths 表示配置地址列表的 {@link List}{@code <}{@link String}{@code>}。
     */
    @Override
    public void subscribe(String subscriptionGroup, List<String> configPaths) {
        Validation.notBlank(subscriptionGroup, "No subscription group to subscribe.");
        // A null or empty list only logs and returns; nothing is appended and the group is not
        // recorded.
        if (CollectionUtils.isEmpty(configPaths)) {
            log.info("Skip to subscribe configs: no config path. [subscriptionGroup={}]", subscriptionGroup);
            return;
        }

        log.info("Prepare to subscribe configuration. [subscriptionGroup={}, configPaths={}]",
                subscriptionGroup,
                configPaths);
        this.subscribe0(subscriptionGroup, configPaths);
        // This log prints even when subscribe0 failed, because subscribe0 catches and logs its own
        // exceptions.
        log.info("Subscribe configuration successfully. [subscriptionGroup={}, configPaths={}]",
                subscriptionGroup,
                configPaths);
    }

    private void subscribe0(String subscriptionGroup, List<String> configPaths) {
        try {
            log.debug("Prepare to append config paths to subscription group. [subscriptionGroup={}, configPaths={}]",
                    subscriptionGroup,
                    configPaths);
            // Appending runs on every call, even for a group already registered, so new paths join
            // a group that is already subscribed.
            this.appender.process(subscriptionGroup, configPaths);
            log.debug("Append config paths to subscription group successfully. [subscriptionGroup={}, configPaths={}]",
                    subscriptionGroup,
                    configPaths);
            // Quick check without the lock lets repeat subscriptions for a registered group skip
            // locking.
            boolean isSubscribed = this.subscribedGroups.contains(subscriptionGroup);
            if (isSubscribed) {
                log.info("Skip to subscribe configs: it has been subscribed. [subscriptionGroup={}, configPaths={}]",
                        subscriptionGroup,
                        configPaths);
                return;
            }

            this.lock.lock();
            try {
                // Checked again under the lock so that two threads that both passed the first
                // check register the group only once.
                isSubscribed = this.subscribedGroups.contains(subscriptionGroup);
                if (isSubscribed) {
                    log.info(
                            "Skip to subscribe configs: it has been subscribed. [subscriptionGroup={}, configPaths={}]",
                            subscriptionGroup,
                            configPaths);
                    return;
                }
                log.debug("Prepare to subscribe. [subscriptionGroup={}]", subscriptionGroup);
                this.subscriber.process(this.workerId, subscriptionGroup, MQ_CLIENT_CONSUMER_FITABLE_ID);
                log.debug("Subscribe successfully. [subscriptionGroup={}]", subscriptionGroup);
                // Recorded only after process returns; if it throws, control goes to the catch and
                // the group stays unrecorded.
                this.subscribedGroups.add(subscriptionGroup);
            } finally {
                this.lock.unlock();
            }
        } catch (Exception e) {
            log.warn("Fail to subscribe configuration. [subscriptionGroup={}, configPaths={}]",
                    subscriptionGroup,
                    configPaths);
            log.debug("Fail to subscribe configuration.", e);
        }
    }

    /**
     * 下载指定地址的配置。
     *
     * @param configPath 表示配置地址的 {@link String}。
     * @return 表示键值对列表的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    @Override
    public Map<String, String> download(String configPath) {
        // A failed download returns an empty map here rather than throwing.
        return downloadConfig(configPath);
    }

    /**
     * 下载指定地址的配置并消费之。
     *
     * @param configPath 表示配置地址的 {@link String}。
     * @param consumer 表示配置键值对消费器的 {@link BiConsumer}{@code <}{@link String}{@code , }{@link Map}{@code <}{@link String}{@code ,
     * }{@link String}{@code >>}。
     */
    public void download(String configPath, BiConsumer<String, Map<String, String>> consumer) {
        // A blank path is ignored and the consumer is not called.
        if (StringUtils.isBlank(configPath)) {
            return;
        }
        this.downloadAndApplyConfig(configPath, consumer);
    }

    /**
     * 下载指定地址列表的配置并消费之。
     *
     * @param configPaths 表示配置地址列表的 {@link List}{@code <}{@link String}{@code>}。
     * @param consumer 表示配置键值对消费器的 {@link BiConsumer}{@code <}{@link String}{@code , }{@link Map}{@code <}{@link String}{@code ,
     * }{@link String}{@code >>}。
     */
    @Override
    public void download(List<String> configPaths, BiConsumer<String, Map<String, String>> consumer) {
        if (CollectionUtils.isEmpty(configPaths)) {
            return;
        }

        // Blank entries are dropped, then up to CONCURRENCY downloads run at once; blockLast holds
        // the caller until all finish, so the consumer may be called from several threads at the
        // same time and in any order.
        Flux.fromIterable(configPaths)
                .filter(StringUtils::isNotBlank)
                .flatMap(path -> this.asyncDownloadAndApplyConfig(path, consumer), CONCURRENCY)
                .blockLast();
    }

    private Mono<Object> asyncDownloadAndApplyConfig(String configPath,
            BiConsumer<String, Map<String, String>> consumer) {
        // fromRunnable completes without a value; subscribeOn moves the blocking download and the
        // consumer call onto the parallel scheduler.
        return Mono.fromRunnable(() -> this.downloadAndApplyConfig(configPath, consumer))
                .subscribeOn(Schedulers.parallel());
    }

    private void downloadAndApplyConfig(String configPath, BiConsumer<String, Map<String, String>> consumer) {
        Map<String, String> values = downloadConfig(configPath);
        // The consumer runs even when the download failed, and then receives the empty map.
        consumer.accept(configPath, values);
    }

    private Map<String, String> downloadConfig(String configPath) {
        try {
            log.info("Prepare to download configuration. [configPath={}]", configPath);
            Map<String, String> configsMap = this.downloader.process(configPath);
            log.info("Download configuration successfully. [configPath={}]", configPath);
            return configsMap;
        } catch (Exception e) {
            log.warn("Fail to download configuration, change result to empty map. [configPath={}]", configPath);
            // The exception itself is logged only at debug level; the warning above carries just
            // the path.
            log.debug(ExceptionUtils.getReason(e), e);
            return Collections.emptyMap();
        }
    }
}
