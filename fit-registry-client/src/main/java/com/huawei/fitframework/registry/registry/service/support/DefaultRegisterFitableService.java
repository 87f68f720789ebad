/*
 * Registers and unregisters fitables through the registry services. onlineFitables first reports a
 * heartbeat, then builds a Worker from the local addresses and an Application whose name version
 * is computed from the fitable metas, and sends all three in one registerFitables call.
 * offlineFitables reduces the metas to their id and version fields and unregisters them under the
 * local worker id. Configured timings arrive in seconds and are converted to milliseconds for the
 * heartbeat. Registration and unregistration exceptions are logged and swallowed, while a failed
 * heartbeat ends onlineFitables with a failure.
 */
package com.huawei.fitframework.registry.registry.service.support;

import com.huawei.fit.hakuna.kernel.registry.server.RegisterFitables;
import com.huawei.fit.hakuna.kernel.registry.server.UnregisterFitables;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Application;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fit.heartbeat.OnlineHeartbeat;
import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fit.sdk.system.GetLocalAddresses;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.serialization.SerializationService;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.registry.registry.service.RegisterFitableService;
import com.huawei.fitframework.registry.registry.utils.AppNameVersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示默认的服务注册器。
 *
 */
@Slf4j
@Fitable
public class DefaultRegisterFitableService implements RegisterFitableService {
    /**
     * Scene type sent in every BeatInfo built by this class.
     */
    private static final String HEARTBEAT_TYPE_REGISTRY = "fit_registry";

    private final OnlineHeartbeat onlineHeartbeat;
    private final GetLocalAddresses getLocalAddresses;
    private final SerializationService serializationService;
    private final RegisterFitables registerFitables;
    private final UnregisterFitables unregisterFitables;

    private final String appName;
    /**
     * Heartbeat timings in seconds, each checked to be above zero in the constructor;
     * onlineHeartbeat multiplies them by 1000 when building BeatInfo.
     */
    private final long syncHeartbeatInitDelay;
    private final long syncHeartbeatPeriod;
    private final long syncHeartbeatAliveTime;

    /**
     * Passed unchanged into the Worker's expire field; unlike the heartbeat timings it is not
     * range-checked.
     */
    private final int workerExpire;
    /**
     * Identifies this process both in the registered Worker and in unregister calls, so online and
     * offline refer to the same worker.
     */
    private final String localWorkerId;

    /**
     * 构造函数。
     *
     * @param onlineHeartbeat 表示在线上报心跳的 {@link OnlineHeartbeat}。
     * @param getLocalAddresses 表示获取本地地址的 {@link GetLocalAddresses}。
     * @param serializationService 表示提供序列化服务的 {@link SerializationService}。
     * @param registerFitables 表示服务注册操作的 {@link RegisterFitables}。
     * @param unregisterFitables 表示服务反注册操作的 {@link UnregisterFitables}。
     * @param appName 表示当前应用名的 {@code String}。
     * @param syncHeartbeatInitDelay 表示服务首次注册时间间隔的 {@code long}，单位：秒。
     * @param syncHeartbeatPeriod 表示服务注册时间间隔的 {@code long}，单位：秒。
     * @param syncHeartbeatAliveTime 表示服务心跳余量时间的 {@code long}，单位：秒。
     * @param workerExpire 表示服务超时时间的 {@code int}，单位：秒。
     * @param workerId 表示本地进程标识的 {@code String}。
     */
    public DefaultRegisterFitableService(@Fit OnlineHeartbeat onlineHeartbeat,
            @Fit GetLocalAddresses getLocalAddresses, @Fit SerializationService serializationService,
            @Fit(retry = 1) RegisterFitables registerFitables, @Fit(retry = 1) UnregisterFitables unregisterFitables,
            @Value("${app.name}") String appName,
            @Value("${heartbeat.sync.init-delay}") long syncHeartbeatInitDelay,
            @Value("${heartbeat.sync.period}") long syncHeartbeatPeriod,
            @Value("${heartbeat.sync.alive-time}") long syncHeartbeatAliveTime,
            @Value("${worker.expire}") int workerExpire,
            @Value("${server.id}") String workerId) {
        this.onlineHeartbeat = onlineHeartbeat;
        this.getLocalAddresses = getLocalAddresses;
        this.serializationService = serializationService;
        this.registerFitables = registerFitables;
        this.unregisterFitables = unregisterFitables;
        this.appName = appName;

        // greaterThan returns its argument, so only values above zero are stored.
        this.syncHeartbeatInitDelay = Validation.greaterThan(syncHeartbeatInitDelay, 0,
                "SyncHeartbeatInitDelay should greater than 0 seconds. [syncHeartbeatInitDelay={0}]",
                syncHeartbeatInitDelay);
        log.info("SyncHeartbeatInitDelay is {} second.", this.syncHeartbeatInitDelay);
        this.syncHeartbeatPeriod = Validation.greaterThan(syncHeartbeatPeriod, 0,
                "SyncHeartbeatPeriod should greater than 0 seconds. [syncHeartbeatPeriod={0}]",
                syncHeartbeatPeriod);
        log.info("SyncHeartbeatPeriod is {} second.", this.syncHeartbeatPeriod);
        this.syncHeartbeatAliveTime = Validation.greaterThan(syncHeartbeatAliveTime, 0,
                "SyncHeartbeatAliveTime should greater than 0 seconds. [syncHeartbeatAliveTime={0}]",
                syncHeartbeatAliveTime);
        log.info("SyncHeartbeatAliveTime is {} second.", this.syncHeartbeatAliveTime);

        this.workerExpire = workerExpire;
        log.info("Worker expire time is {} second.", this.workerExpire);

        this.localWorkerId = workerId;
        log.info("The local worker id is {}.", this.localWorkerId);
    }

    /**
     * 上线心跳并注册服务。
     */
    @Override
    public void onlineFitables(Set<FitableMeta> fitableMetas) {
        // An empty set returns before any heartbeat, so nothing is sent.
        if (CollectionUtils.isEmpty(fitableMetas)) {
            log.warn("No fitables need to be registered, skip.");
            return;
        }
        // Validation.isTrue turns a false heartbeat result into a failure of this call, so no
        // registration is attempted without a heartbeat and the caller's task takes its retry
        // path.
        Validation.isTrue(this.onlineHeartbeat(), "Fail to online heartbeat.");

        Worker worker = this.buildWorker();
        // The list holds the same FitableMeta objects as the set; buildApplication later updates
        // their formats in place.
        this.registerAllFitables(new ArrayList<>(fitableMetas), worker);
        log.info("Online fitables successfully. [local addresses={}]", worker.getAddresses());
    }

    /**
     * 下线服务。
     *
     * @param registeringFitables 待下线的 Fitable 集合。
     */
    @Override
    public void offlineFitables(Set<FitableMeta> registeringFitables) {
        // Null metas and metas without a Fitable are dropped before the call, and equal Fitables
        // collapse in the set.
        Set<com.huawei.fit.hakuna.kernel.shared.entity.Fitable> fitables = this.toFitables(registeringFitables);
        try {
            log.debug("Prepare to unregister fitables. [fitables={}, workerId={}]", fitables, this.localWorkerId);
            // Any exception is logged and swallowed, so a failed batch does not stop the caller
            // from sending the next one.
            this.unregisterFitables.process(new ArrayList<>(fitables), this.localWorkerId);
            log.debug("Unregister fitables successfully. [fitables={}, workerId={}]",
                    registeringFitables,
                    this.localWorkerId);
        } catch (Exception e) {
            log.warn("Fail to unregister fitables. [fitables={}, workerId={}]", fitables, this.localWorkerId);
        }
    }

    private Set<com.huawei.fit.hakuna.kernel.shared.entity.Fitable> toFitables(Set<FitableMeta> fitableMetas) {
        return fitableMetas.stream()
                .filter(Objects::nonNull)
                .filter(fitableMeta -> fitableMeta.getFitable() != null)
                .map(this::toFitable)
                .collect(Collectors.toSet());
    }

    /**
     * Copies only the genericable and fitable ids and versions; the formats on the meta are not
     * part of the unregister request.
     */
    private com.huawei.fit.hakuna.kernel.shared.entity.Fitable toFitable(FitableMeta fitableMeta) {
        return com.huawei.fit.hakuna.kernel.shared.entity.Fitable.builder()
                .genericableId(fitableMeta.getFitable().getGenericableId())
                .genericableVersion(fitableMeta.getFitable().getGenericableVersion())
                .fitableId(fitableMeta.getFitable().getFitableId())
                .fitableVersion(fitableMeta.getFitable().getFitableVersion())
                .build();
    }

    private boolean onlineHeartbeat() {
        // Seconds are converted to milliseconds, e.g. init-delay 5, period 3 and alive-time 10
        // become 5000, 3000 and 10000.
        BeatInfo beatInfo = BeatInfo.builder()
                .sceneType(HEARTBEAT_TYPE_REGISTRY)
                .initDelay(this.syncHeartbeatInitDelay * 1000)
                .interval(this.syncHeartbeatPeriod * 1000)
                .aliveTime(this.syncHeartbeatAliveTime * 1000)
                .build();
        return this.onlineHeartbeat(beatInfo);
    }

    private boolean onlineHeartbeat(BeatInfo beatInfo) {
        try {
            // A null result counts as failure, and any exception is caught and reported as false,
            // so callers see only true or false.
            boolean isSuccess = ObjectUtils.nullIf(this.onlineHeartbeat.process(beatInfo), false);
            if (isSuccess) {
                log.info("Online heartbeat successfully. [beatInfo={}]", beatInfo);
            } else {
                log.warn("Fail to online heartbeat. [beatInfo={}]", beatInfo);
            }
            return isSuccess;
        } catch (Exception e) {
            log.error("Fail to online heartbeat: {}. [beatInfo={}]", ExceptionUtils.getReason(e), beatInfo);
            log.debug("Fail to online heartbeat.", e);
            return false;
        }
    }

    /**
     * Mutates the given meta rather than copying it, replacing its formats with those the
     * serialization service now reports for its genericable id.
     */
    private FitableMeta buildFitableMetaWithFormats(FitableMeta fitableMeta) {
        Set<Integer> supportedFormats =
                this.serializationService.getSupportedFormats(fitableMeta.getFitable().getGenericableId());
        fitableMeta.setFormats(new ArrayList<>(supportedFormats));
        return fitableMeta;
    }

    private Worker buildWorker() {
        // The environment is taken from the first address, so at least one local address is
        // needed; getLocalAddresses turns a lookup failure into an empty list.
        List<Address> localAddresses = this.getLocalAddresses();
        return Worker.builder()
                .id(this.localWorkerId)
                .addresses(this.buildAddresses(localAddresses))
                .environment(localAddresses.iterator().next().getEnvironment())
                .expire(this.workerExpire)
                .build();
    }

    private Application buildApplication(List<FitableMeta> fitableMetas) {
        // Formats are refreshed on every meta before the name version is computed, so the version
        // reflects current formats, and because the same objects are in the list given to
        // registerFitables.process, the registered metas carry them too.
        List<FitableMeta> fitableMetasWithFormats = fitableMetas.stream()
                .map(this::buildFitableMetaWithFormats)
                .collect(Collectors.toList());
        return Application.builder()
                .name(this.appName)
                .nameVersion(AppNameVersionUtil.calculateAppNameVersion(fitableMetasWithFormats))
                .build();
    }

    private List<com.huawei.fit.hakuna.kernel.registry.shared.entity.Address> buildAddresses(
            List<Address> localAddresses) {
        // Groups endpoints by host: h1:8080 http, h1:8443 https and h2:8080 http give two entries,
        // h1 with two endpoints and h2 with one; the order of entries follows the map, not
        // necessarily the input.
        Map<String, List<Address>> hostLocalAddressesMap = localAddresses.stream()
                .collect(Collectors.groupingBy(Address::getHost));
        return hostLocalAddressesMap.keySet()
                .stream()
                .map(host -> this.buildAddress(hostLocalAddressesMap.get(host)))
                .collect(Collectors.toList());
    }

    private com.huawei.fit.hakuna.kernel.registry.shared.entity.Address buildAddress(List<Address> addresses) {
        List<Endpoint> endpoints = addresses.stream()
                .map(address -> Endpoint.builder()
                        .port(address.getPort())
                        .protocol(address.getProtocol())
                        .build())
                .collect(Collectors.toList());
        // Each group from groupingBy is non-empty and shares one host, so the first element's host
        // stands for all of them.
        return com.huawei.fit.hakuna.kernel.registry.shared.entity.Address.builder()
                .host(addresses.iterator().next().getHost())
                .endpoints(endpoints)
                .build();
    }

    private List<Address> getLocalAddresses() {
        try {
            log.debug("Prepare to get local addresses.");
            // Null entries from the lookup are removed, and any exception becomes an empty list
            // rather than propagating.
            return this.getLocalAddresses.process().stream().filter(Objects::nonNull).collect(Collectors.toList());
        } catch (Exception e) {
            log.error("Fail to get local addresses: {}.", ExceptionUtils.getReason(e));
            log.debug("Fail to get local addresses.", e);
            return Collections.emptyList();
        }
    }

    private void registerAllFitables(List<FitableMeta> fitableMetas, Worker worker) {
        try {
            log.debug("Prepare to register fitables. [fitables={}, worker={}]", fitableMetas, worker);
            // Arguments are evaluated left to right, so buildApplication has already rewritten the
            // metas' formats before process receives the list; an exception, including one from
            // buildApplication, is logged and not rethrown, so onlineFitables returns normally and
            // its caller schedules no retry.
            this.registerFitables.process(fitableMetas, worker, this.buildApplication(fitableMetas));
            log.debug("Register fitables successfully. [fitables={}, worker={}", fitableMetas, worker);
        } catch (Exception e) {
            log.error("Fail to register fitables. [fitables={}, worker={}]", fitableMetas, worker);
            log.debug("Fail to register fitables.", e);
        }
    }
}
