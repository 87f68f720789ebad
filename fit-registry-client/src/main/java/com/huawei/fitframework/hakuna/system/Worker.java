/*
 * Serves two queries about this process's genericables and also watches the application's startup
 * deadline. queryGenericableInfos and queryConfigurations both read the configuration loader of
 * the injected ProxyFactory, and queryConfigurations hands the configuration it finds to
 * GenericableConfigConvertUtil. For the deadline, the constructor resolves a start instant and a
 * timeout and registers the instance as a startup observer. init then queues a
 * StartupStatusCheckTask on a one-thread pool, and that task calls SystemHandler.exit unless
 * onApplicationStartupCompleted has set the shared volatile flag by the time the deadline passes.
 */
package com.huawei.fitframework.hakuna.system;

import com.huawei.fit.hakuna.system.worker.QueryConfigurations;
import com.huawei.fit.hakuna.system.worker.QueryGenericableInfos;
import com.huawei.fit.hakuna.system.worker.entity.FitableInfo;
import com.huawei.fit.hakuna.system.worker.entity.GenericableConfig;
import com.huawei.fit.hakuna.system.worker.entity.GenericableInfo;
import com.huawei.fit.hakuna.system.worker.entity.QueryConfigurationsFilter;
import com.huawei.fit.hakuna.system.worker.entity.QueryGenericableInfosFilter;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableType;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.ThreadUtils;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.hakuna.system.utils.GenericableConfigConvertUtil;
import com.huawei.fitframework.runtime.ApplicationStartupCompletedListener;
import com.huawei.fitframework.runtime.ApplicationStartupCompletedObserver;
import com.huawei.fitframework.runtime.FitRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

/**
 * 查询 adapter 上的可用服务组件，并检测应用启动是否超时。
 */
@FitableSuite
@Slf4j
public class Worker implements ApplicationStartupCompletedObserver {
    /**
     * Converts the configured timeout from seconds to milliseconds in getStartupTimeout.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Used when worker.startup-timeout is blank: 3 * 60 * 1000 = 180000 ms, that is three minutes.
     */
    private static final long DEFAULT_STARTUP_TIMEOUT = 3 * 60 * 1000L;

    private final ProxyFactory proxyFactory;
    private final SystemHandler systemHandler;
    /**
     * One core thread, one maximum thread and a queue of capacity one; init submits a single task,
     * which runs on that thread.
     */
    private final ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1));

    /**
     * Start instant in milliseconds that is compared with System.currentTimeMillis, so it must
     * come from the same clock; when fit.startup.instant is absent it falls back to construction
     * time.
     */
    private final long workerStartupTime;
    /**
     * Timeout in milliseconds; a value of zero or below disables the startup check in init.
     */
    private final long workerStartupTimeout;
    /**
     * Written by the startup-completed callback and read by the check thread, so volatile is
     * needed for the sleeping task to see the update.
     */
    private volatile boolean applicationStartupCompleted = false;

    public Worker(ProxyFactory proxyFactory, @Fit SystemHandler systemHandler,
            @Fit ApplicationStartupCompletedListener applicationStartupCompletedListener,
            @Value("${fit.startup.instant}") Long startupTime,
            @Value("${worker.startup-timeout}") String workerStartupTimeout) {
        this.proxyFactory = proxyFactory;
        this.systemHandler = systemHandler;
        this.workerStartupTime = ObjectUtils.getIfNull(startupTime, System::currentTimeMillis);
        // A non-numeric timeout throws here, so the bean fails to construct instead of running
        // without a deadline.
        this.workerStartupTimeout = getStartupTimeout(workerStartupTimeout);
        // Registers before init queues the check, so the completion callback can set the flag that
        // the task later reads.
        applicationStartupCompletedListener.addObserver(this);
    }

    /**
     * 初始化。
     */
    @PostConstruct
    public void init() {
        // For example, a setting of "0" or "-5" yields 0 or -5000 ms, and then no check task is
        // queued.
        if (this.workerStartupTimeout <= 0) {
            return;
        }
        this.threadPoolExecutor.submit(
                new StartupStatusCheckTask(this.workerStartupTime, this.workerStartupTimeout));
    }

    /**
     * 查询 adapter 上的所有可用服务组件。
     *
     * @param filter 表示过滤条件的 {@link QueryGenericableInfosFilter}。
     * @return 表示服务组件信息的字典的 Key 值为服务组件的唯一标识，Value 为 {@link GenericableInfo}。
     */
    @Fitable(generic = QueryGenericableInfos.class, id = "4759e4014b234a6baa0f44945a6c1eb4")
    public Map<String, GenericableInfo> queryGenericableInfos(QueryGenericableInfosFilter filter) {
        // A null filter is replaced by one built with no values set.
        QueryGenericableInfosFilter actualFilter = ObjectUtils.getIfNull(filter,
                () -> QueryGenericableInfosFilter.builder().build());
        List<String> genericableIds = this.proxyFactory.listGenericableIds(actualFilter.getPackagePrefix());
        Map<String, GenericableInfo> genericableInfos = new HashMap<>();
        for (String genericableId : genericableIds) {
            // Empty when the genericable has no configuration; such ids are skipped below, because
            // the result needs a type.
            Optional<String> opType = this.proxyFactory.getConfigurationLoader()
                    .load()
                    .genericable(genericableId)
                    .map(GenericableConfiguration::type)
                    .map(GenericableType::code);
            // A blank type filter keeps every configured type; otherwise only an exact code match
            // survives, so a filter type "x" drops a genericable whose code is "y".
            if (StringUtils.isNotBlank(actualFilter.getType())) {
                opType = opType.filter(
                        genericableType -> Objects.equals(genericableType, actualFilter.getType()));
            }
            if (!opType.isPresent()) {
                continue;
            }
            // Only locally registered fitable ids are listed, and each becomes a FitableInfo that
            // carries just its id.
            List<String> fitableIds = this.proxyFactory.listLocalFitableIds(genericableId);
            genericableInfos.put(genericableId, GenericableInfo.builder()
                    .id(genericableId)
                    .fitableInfos(fitableIds.stream()
                            .map(fitableId -> FitableInfo.builder().id(fitableId).build())
                            .collect(Collectors.toList()))
                    .type(opType.get())
                    .build());
        }
        return genericableInfos;
    }

    private long getStartupTimeout(String timeout) {
        // 未配置时使用默认的超时时间
        if (StringUtils.isBlank(timeout)) {
            log.info("No startup timeout configuration, default value is {} ms.", DEFAULT_STARTUP_TIMEOUT);
            return DEFAULT_STARTUP_TIMEOUT;
        }
        try {
            // The value is read as whole seconds: "30" gives 30 * 1000 = 30000 ms. The int is
            // widened to long before the multiplication, so the product cannot overflow.
            int specifiedTimoutConfiguration = Integer.parseInt(timeout);
            log.info("Specified startup timeout configuration, its value is {} s.", specifiedTimoutConfiguration);
            return specifiedTimoutConfiguration * MILLIS_PER_SECOND;
        } catch (NumberFormatException e) {
            log.error("Startup timeout cannot convert to int. [timeout={}]", timeout, e);
            throw new FitRuntimeException(
                    StringUtils.format("Startup timeout cannot convert to int. [timeout={0}]", timeout));
        }
    }

    /**
     * 查询 adapter 上指定服务组件的配置。
     *
     * @param genericableId 表示服务组件的唯一标识的 {@link String}。
     * @param filter 表示过滤条件的 {@link QueryConfigurationsFilter}。
     * @return 表示服务组件所有配置的 {@link GenericableConfig}。
     */
    @Fitable(generic = QueryConfigurations.class, id = "3a9d662f0c004fe1abd1f46ab0502d4e")
    public GenericableConfig queryConfigurations(String genericableId, QueryConfigurationsFilter filter) {
        // Throws FitException with an empty second argument when the id has no configuration. The
        // filter is passed through unchanged and must not be null, because the converter reads its
        // lists directly.
        GenericableConfiguration genericableConfiguration = this.proxyFactory.getConfigurationLoader()
                .load()
                .genericable(genericableId)
                .orElseThrow(() -> new FitException(genericableId, "",
                        StringUtils.format("Can not find the config. [genericableId={0}]", genericableId)));
        return GenericableConfigConvertUtil.toGenericableConfig(genericableConfiguration, filter);
    }

    @Override
    public void onApplicationStartupCompleted() {
        // Only sets the flag; the check task reads it once, after its sleep.
        this.applicationStartupCompleted = true;
    }

    /**
     * 启动状态检测。
     */
    class StartupStatusCheckTask implements Runnable {
        private final long startTimeMillis;
        private final long timeoutMillis;

        StartupStatusCheckTask(long startTimeMillis, long timeoutMillis) {
            this.startTimeMillis = startTimeMillis;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void run() {
            // Time left to the deadline: with a 180000 ms timeout that started 30000 ms ago, the
            // task sleeps 150000 ms.
            long sleepTime = this.timeoutMillis - (System.currentTimeMillis() - this.startTimeMillis);
            // If the deadline has already passed when the task starts, the timeout operation runs
            // at once without consulting the flag.
            if (sleepTime < 0) {
                this.doTimeoutOperation();
                return;
            }
            ThreadUtils.sleep(sleepTime);
            // Checked a single time after waking; a completion that arrives later has no effect on
            // this task.
            if (!Worker.this.applicationStartupCompleted) {
                this.doTimeoutOperation();
            }
        }

        private void doTimeoutOperation() {
            log.error("Application startup timeout. [startUpTimeout={}ms]", this.timeoutMillis);
            // The boolean result of exit is ignored.
            Worker.this.systemHandler.exit();
        }
    }
}
