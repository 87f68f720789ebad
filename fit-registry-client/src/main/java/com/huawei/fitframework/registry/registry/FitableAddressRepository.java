/*
 * Serves fitable address lookups from the registry and hides workers that callers have reported as
 * unusable. markFitableAddressStatus records the mark time under the worker id within a
 * per-genericable, per-fitable map, or removes that entry when the worker is marked valid.
 * getFitableAddresses queries the registry and, when marks exist for that key, rebuilds the result
 * without the workers whose mark is still inside their expire window. The concurrent map of marks
 * is the only shared state, and both entry points touch it.
 */
package com.huawei.fitframework.registry.registry;

import com.huawei.fit.hakuna.kernel.registry.listener.GetFitableAddresses;
import com.huawei.fit.hakuna.kernel.registry.listener.MarkFitableAddressStatus;
import com.huawei.fit.hakuna.kernel.registry.server.QueryFitablesAddresses;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示服务实现地址的查询接口实现，地址取自注册中心。
 * <p>被标记为不可用的工作器，在其注册的过期时间内不再出现在查询结果中。</p>
 */
@FitableSuite
@Slf4j
public class FitableAddressRepository {
    /**
     * Joins the two ids with a comma, so genericable id g1 and fitable id f1 give the key "g1,f1".
     */
    private static final String FITABLE_KEY_FORMAT = "{0},{1}";

    private final QueryFitablesAddresses queryFitablesAddresses;
    /**
     * 被标记为不可用的工作器：<genericableId,fitableId, <workerId, 标记时间（毫秒）>>。
     */
    private final Map<String, Map<String, Long>> invalidWorkers = new ConcurrentHashMap<>();

    /**
     * 使用注册中心的查询接口来初始化 {@link FitableAddressRepository} 的新实例。
     *
     * @param queryFitablesAddresses 表示注册中心查询服务实现地址的 {@link QueryFitablesAddresses}。
     */
    public FitableAddressRepository(@Fit QueryFitablesAddresses queryFitablesAddresses) {
        this.queryFitablesAddresses = queryFitablesAddresses;
    }

    /**
     * 从注册中心查询服务实现的所有可用地址。
     *
     * @param fitable 表示待查询的服务实现的 {@link com.huawei.fit.hakuna.kernel.shared.entity.Fitable}。
     * @return 表示可用地址的 {@link FitableInstance}；注册中心没有该服务实现时为 {@code null}。
     */
    @Fitable(generic = GetFitableAddresses.class, id = "30377e6ae57245758e7a2edc3c115f79")
    public FitableInstance getFitableAddresses(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable) {
        // Asks the registry for this one fitable at its genericable version, uses only the first
        // non-null instance, and yields null when the reply has none.
        List<FitableInstance> instances = this.queryFitablesAddresses.process(Collections.singletonList(fitable),
                fitable.getGenericableVersion());
        return instances.stream()
                .filter(Objects::nonNull)
                .findFirst()
                .map(instance -> this.removeInvalidWorkers(fitable, instance))
                .orElse(null);
    }

    /**
     * 标记服务实现在工作器上的地址是否可用。
     *
     * @param fitable 表示服务实现的 {@link com.huawei.fit.hakuna.kernel.shared.entity.Fitable}。
     * @param worker 表示工作器的 {@link Worker}。
     * @param isValid 表示是否可用的 {@link Boolean}，只有 {@code true} 表示可用。
     */
    @Fitable(generic = MarkFitableAddressStatus.class, id = "687fd95f9e9b4193a1da3cde20f66b0f")
    public void markFitableAddressStatus(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable, Worker worker,
            Boolean isValid) {
        // computeIfAbsent creates the inner map at most once per key, so concurrent marks on the
        // same fitable land in one map.
        Map<String, Long> workers = this.invalidWorkers.computeIfAbsent(getFitableKey(fitable),
                key -> new ConcurrentHashMap<>());
        // Only Boolean.TRUE clears a mark; both false and null record one.
        if (Boolean.TRUE.equals(isValid)) {
            workers.remove(worker.getId());
        } else {
            log.warn("Mark fitable address invalid. [genericableId={}, fitableId={}, workerId={}]",
                    fitable.getGenericableId(),
                    fitable.getFitableId(),
                    worker.getId());
            // A repeated mark overwrites the time, which restarts the worker's hidden period.
            workers.put(worker.getId(), System.currentTimeMillis());
        }
    }

    /**
     * 注册中心返回的实例可能被其自身持有，因此不修改它，而是构建不含不可用工作器的新实例。
     */
    private FitableInstance removeInvalidWorkers(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable,
            FitableInstance instance) {
        Map<String, Long> workers = this.invalidWorkers.get(getFitableKey(fitable));
        // If no marks exist for this key, or all have been cleared, the registry's instance is
        // returned unchanged.
        if (MapUtils.isEmpty(workers)) {
            return instance;
        }
        // Copies each application instance's application and formats but keeps only the workers
        // that isInvalid passes. An application whose workers are all hidden stays in the list
        // with an empty worker list.
        List<ApplicationInstance> applicationInstances = instance.getApplicationInstances()
                .stream()
                .map(applicationInstance -> ApplicationInstance.builder()
                        .application(applicationInstance.getApplication())
                        .formats(applicationInstance.getFormats())
                        .workers(applicationInstance.getWorkers()
                                .stream()
                                .filter(worker -> !isInvalid(workers, worker))
                                .collect(Collectors.toList()))
                        .build())
                .collect(Collectors.toList());
        return FitableInstance.builder()
                .fitable(instance.getFitable())
                .applicationInstances(applicationInstances)
                .build();
    }

    /**
     * 工作器在标记后、其注册的过期时间（秒）内视为不可用。
     */
    private static boolean isInvalid(Map<String, Long> workers, Worker worker) {
        Long markTime = workers.get(worker.getId());
        // Example: a worker with expire 30 that is marked at time T stays hidden until T + 30000
        // ms. With a null expire the window is 0 ms, so the worker is never hidden. Old marks stay
        // in the map but stop filtering.
        return markTime != null
                && System.currentTimeMillis() - markTime < ObjectUtils.nullIf(worker.getExpire(), 0) * 1000L;
    }

    private static String getFitableKey(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable) {
        return StringUtils.format(FITABLE_KEY_FORMAT, fitable.getGenericableId(), fitable.getFitableId());
    }
}
