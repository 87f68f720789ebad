/*
 * Collects the fitables of each started plugin into a shared concurrent set, keeps them registered
 * with a self-rescheduling task on a private scheduled pool, and takes them offline when the
 * application stops. onPluginStarted fills the set through addFitableMetas and leaves out
 * genericables tagged localOnly. onApplicationStarted submits the first OnlineFitable, which on
 * success flips fitablesAlreadyRegistered, notifies observers and schedules itself again after the
 * sync period, or after 5 seconds on failure. Once that flag is set, fitables of later plugins are
 * pushed straight away. stop shuts the pool down before offlining, and the whole shutdown is
 * bounded by terminateTimeout.
 */
package com.huawei.fitframework.registry.registry;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Order;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.broker.serialization.SerializationService;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.registry.registry.service.RegisterFitableService;
import com.huawei.fitframework.runtime.ApplicationStartedObserver;
import com.huawei.fitframework.runtime.FitablesRegisteredListener;
import com.huawei.fitframework.runtime.FitablesRegisteredObserver;
import com.huawei.fitframework.runtime.PluginActivator;
import com.huawei.fitframework.runtime.PluginBrief;
import com.huawei.fitframework.runtime.PluginStartedObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PostConstruct;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 表示注册客户端。
 *
 */
@Slf4j
@Fitable
@Order(-500)
public class RegistryClient
        implements PluginStartedObserver, ApplicationStartedObserver, FitablesRegisteredListener, PluginActivator {
    /**
     * Batch size passed to CollectionUtils.split when stopTask offlines the set, so each
     * offlineFitables call gets one group.
     */
    private static final int OFFLINE_BATCH_SIZE = 20;
    /**
     * Retry delay after a failed OnlineFitable run, read with DEFAULT_DELAYED_UNIT, so 5 seconds,
     * independent of syncRegistryPeriod.
     */
    private static final long DEFAULT_DELAYED = 5;
    private static final TimeUnit DEFAULT_DELAYED_UNIT = TimeUnit.SECONDS;
    private static final int POOL_SIZE = 10;
    private static final long ONE_MINUTE = 60;

    /**
     * Shared by reference with every OnlineFitable and sent whole on each online call, so fitables
     * added by later plugins are included in the next periodic run; a concurrent key set because
     * onPluginStarted may add while a scheduled task reads it.
     */
    @Getter
    private final Set<FitableMeta> registeringFitables = ConcurrentHashMap.newKeySet();
    /**
     * Written only by OnlineFitable after a successful run and read by onPluginStarted; volatile
     * so that read sees the write made on a scheduler thread.
     */
    private volatile boolean fitablesAlreadyRegistered = false;
    private final RegisterFitableService registerFitableService;
    private final SerializationService serializationService;
    private final ScheduledThreadPoolExecutor executor;
    /**
     * Notified from OnlineFitable only in the run where fitablesAlreadyRegistered flips from false
     * to true.
     */
    private final Set<FitablesRegisteredObserver> fitablesRegisteredObservers = new HashSet<>();
    private final long syncRegistryPeriod;
    private final ConfigurationLoader configurationLoader;
    private final long terminateTimeout;

    /**
     * 构造函数。
     *
     * @param registerFitableService 表示服务注册器的 {@link RegisterFitableService}。
     * @param serializationService 表示提供序列化能力的 {@link SerializationService}。
     * @param configurationLoader 表示配置加载器的 {@link ConfigurationLoader}。
     * @param syncRegistryPeriod 表示服务周期性注册时间间隔的 {@code long}，单位：秒。
     * @param terminateTimeout 表示终止应用超时时间的 {@code long}，单位：秒。
     */
    public RegistryClient(@Fit RegisterFitableService registerFitableService,
            @Fit SerializationService serializationService, @Fit ConfigurationLoader configurationLoader,
            @Value("${registry.sync.period}") long syncRegistryPeriod,
            @Value("${registry.terminate.timeout}") long terminateTimeout) {
        this.registerFitableService = registerFitableService;
        this.serializationService = serializationService;
        this.configurationLoader = configurationLoader;

        // greaterThan returns the value it checks, so a period of 0 or less fails construction and
        // a valid one is stored as given, in seconds.
        this.syncRegistryPeriod = Validation.greaterThan(syncRegistryPeriod, 0,
                "SyncRegistryPeriod should greater than 0 seconds. [syncRegistryPeriod={0}]",
                syncRegistryPeriod);
        log.info("SyncRegistryPeriod is {} second.", this.syncRegistryPeriod);

        // Same check for terminateTimeout, which bounds in seconds how long stop waits for
        // stopTask.
        this.terminateTimeout = Validation.greaterThan(terminateTimeout, 0,
                "terminateTimeout should greater than 0 seconds. [terminateTimeout={0}]",
                terminateTimeout);
        log.info("terminateTimeout is {} second.", this.terminateTimeout);

        // newScheduledThreadPool builds a ScheduledThreadPoolExecutor, so the cast succeeds and
        // exposes the keep-alive settings; the keep-alive is set before core-thread timeout is
        // enabled because that call rejects a zero keep-alive time, and together they let idle
        // threads end after one minute between runs.
        this.executor = ObjectUtils.cast(Executors.newScheduledThreadPool(POOL_SIZE));
        this.executor.setKeepAliveTime(ONE_MINUTE, TimeUnit.SECONDS);
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Only logs; the first registration task is submitted in onApplicationStarted, not here.
     */
    @PostConstruct
    public void init() {
        log.info("Start scheduled task to register fitables. [period={} seconds]", this.syncRegistryPeriod);
    }

    /**
     * 当插件启动事件发生时，或被订阅到的类，被 FIT 框架调用的方法。
     * <p>收集插件中的 Fitable 服务，若服务已完成首次注册则立即上线。请不要手动调用。</p>
     *
     * @param plugin 表示已启动的插件的 {@link PluginBrief}。
     */
    @Override
    public void onPluginStarted(PluginBrief plugin) {
        // Before the first successful registration, fitables are only collected and go out with
        // the first OnlineFitable run.
        this.addFitableMetas(plugin);
        log.info("Fitable metas ready to register, [size={}, pluginName={}]",
                plugin.getLocalFitableIdentities().size(),
                plugin.getName());
        // After it, the whole set, not just this plugin's fitables, is sent at once on the calling
        // thread, and any exception from that call reaches the caller of onPluginStarted instead
        // of being retried.
        if (this.fitablesAlreadyRegistered) {
            this.registerFitableService.onlineFitables(this.registeringFitables);
        }
    }

    private void addFitableMetas(PluginBrief plugin) {
        // Null identities are skipped, each remaining one becomes a FitableMeta, and metas whose
        // genericable is tagged localOnly never enter the set.
        plugin.getLocalFitableIdentities()
                .stream()
                .filter(Objects::nonNull)
                .map(this::toFitableMeta)
                .filter(fitableMeta -> !this.isGenericableLocalOnly(fitableMeta.getFitable().getGenericableId()))
                .forEach(this.registeringFitables::add);
    }

    /**
     * 判断是否是本地的泛服务
     *
     * @param genericableId 泛服务 id
     * @return 是否为本地泛服务
     */
    private boolean isGenericableLocalOnly(String genericableId) {
        // Reloads configuration on every call; a genericable with no configuration, or with no tag
        // equal to localOnly, yields false and is registered.
        return this.configurationLoader.load()
                .genericable(genericableId)
                .map(GenericableConfiguration::tags)
                .map(tags -> tags.stream().anyMatch(tag -> Objects.equals(tag, "localOnly")))
                .orElse(false);
    }

    /**
     * Builds the registry entity from the bundle's generic and fit ids and attaches, copied into a
     * list, the serialization formats the service reports for that genericable id.
     */
    private FitableMeta toFitableMeta(BundleIdentity bundle) {
        // Both versions are always "1.0.0", the fitable version that lookups query with.
        com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable =
                com.huawei.fit.hakuna.kernel.shared.entity.Fitable.builder()
                        .genericableId(bundle.getGenericId())
                        .genericableVersion("1.0.0")
                        .fitableId(bundle.getFitId())
                        .fitableVersion("1.0.0")
                        .build();
        Set<Integer> supportedFormats = this.serializationService.getSupportedFormats(bundle.getGenericId());
        return FitableMeta.builder().fitable(fitable).formats(new ArrayList<>(supportedFormats)).build();
    }

    /**
     * 当应用启动完成事件发生时，或被订阅到的类，被 FIT 框架调用的方法。
     * <p>上报服务。请不要手动调用。</p>
     *
     * @param plugins 表示插件信息列表的 {@link List}{@code <}{@link PluginBrief}{@code >}。
     */
    @Override
    public void onApplicationStarted(List<PluginBrief> plugins) {
        // With nothing collected no task is ever submitted, so fitablesAlreadyRegistered stays
        // false, observers are never notified, and fitables from plugins started later are only
        // collected.
        if (CollectionUtils.isEmpty(this.registeringFitables)) {
            log.info("No fitables need to register, skip.");
            return;
        }
        this.onlineFitables();
    }

    /**
     * 增加注册事件的订阅观察。
     *
     * @param observer 表示注册事件订阅者的 {@link FitablesRegisteredObserver}。
     */
    @Override
    public void addObserver(FitablesRegisteredObserver observer) {
        // An observer added after the flag has flipped is not called, since notification happens
        // only in the run that flips it.
        Validation.notNull(observer, "No observer.");
        this.fitablesRegisteredObservers.add(observer);
    }

    /**
     * 用于上线已经注册的 Fitable 原始信息。
     *
     * <p>构造一个任务立即向调度器提交，成功后按同步周期再次执行。</p>
     * <p>任务失败时，会在 5 秒后重试。</p>
     */
    protected void onlineFitables() {
        // Submitted for an immediate run; from then on each OnlineFitable schedules one successor,
        // so each call starts one chain of runs.
        this.executor.submit(new OnlineFitable(this.registerFitableService, this.registeringFitables));
    }

    /**
     * 通知启动任务已启动。
     */
    @Override
    public void start() {
        // do nothing.
    }

    /**
     * 通知关闭任务需要开始执行。
     */
    @Override
    public void stop() {
        // stopTask runs on a separate thread so the wait for it can be bounded by terminateTimeout
        // seconds.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit((Runnable) this::stopTask);
        try {
            future.get(this.terminateTimeout, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException e) {
            log.warn("Fail to execute stop task from registry client: {}.", ExceptionUtils.getReason(e));
        } catch (TimeoutException e) {
            log.warn("Fail to execute stop task from registry client: task was timeout.");
            // cancel(true) interrupts stopTask; if that happens during awaitTermination, stopTask
            // returns before any offline call.
            future.cancel(true);
        } finally {
            // Releases the helper thread in every outcome.
            executor.shutdownNow();
        }
    }

    private void stopTask() {
        // Stops the pool first, interrupting a running OnlineFitable and dropping scheduled ones,
        // so no periodic run can register the fitables again after they are taken offline below.
        this.executor.shutdownNow();
        boolean awaitTermination;
        try {
            // Waits with no practical limit; the only bound is the timeout applied by stop.
            awaitTermination = this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            log.warn("Fail to execute stop task from registry client: await termination was interrupted.", e);
            return;
        }
        if (!awaitTermination) {
            log.warn("Fail to execute stop task from registry client: await termination was timeout.");
        }
        log.info("Start to offline fit service.");
        // Offlines a copy of the set, so additions during shutdown do not affect the iteration;
        // the default service logs and swallows a failed batch, so the remaining batches are still
        // sent.
        CollectionUtils.split(new HashSet<>(this.registeringFitables), OFFLINE_BATCH_SIZE)
                .forEach(subServices -> this.registerFitableService.offlineFitables(new HashSet<>(subServices)));
        log.info("Success to offline fit service.");
    }

    /**
     * One step of the registration chain; it holds the service and the live set it was created
     * with, and uses the enclosing client's flag, observers, executor and periods.
     */
    private class OnlineFitable implements Runnable {
        private final RegisterFitableService registerFitableService;
        private final Set<FitableMeta> registeringFitables;

        OnlineFitable(RegisterFitableService registerFitableService, Set<FitableMeta> registeringFitables) {
            this.registerFitableService = registerFitableService;
            this.registeringFitables = registeringFitables;
        }

        @Override
        public void run() {
            try {
                // Any exception here, including a failed heartbeat in the default service, sends
                // the run to the retry branch.
                this.registerFitableService.onlineFitables(this.registeringFitables);
                // Later periodic runs skip this block because the flag is already true.
                if (!fitablesAlreadyRegistered) {
                    fitablesAlreadyRegistered = true;
                    fitablesRegisteredObservers.forEach(FitablesRegisteredObserver::onFitablesRegistered);
                }
                // On success the next run comes syncRegistryPeriod seconds later, e.g. a period of
                // 30 gives runs at about 0, 30 and 60 seconds while calls keep succeeding.
                executor.schedule(new OnlineFitable(registerFitableService, registeringFitables),
                        syncRegistryPeriod,
                        TimeUnit.SECONDS);
            } catch (Exception e) {
                log.info("Fail to online fitables. Retrying...");
                log.debug("Fail to online fit fitables. [fitableSize={}]", registeringFitables.size(), e);
                registeringFitables.forEach(fitableMeta -> log.debug("Fail to online. [fitable={}]", fitableMeta));
                // A failure retries after 5 seconds and keeps retrying at that pace until a call
                // succeeds, after which the normal period resumes.
                executor.schedule(new OnlineFitable(registerFitableService, registeringFitables),
                        DEFAULT_DELAYED,
                        DEFAULT_DELAYED_UNIT);
            }
        }
    }
}
