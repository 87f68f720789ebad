/*
 * Keeps an in-memory registry of fitable implementations keyed by fitable id and version, and
 * serves three synchronized entry points: register, unregister and query. Registration either
 * builds a new entry holding one application instance with one worker, or merges into the existing
 * entry by matching the application's name and name version, then the worker id. Unregistration
 * strips a worker id from every application instance of each key, then prunes application
 * instances left without workers and entries left without application instances. Queries map the
 * requested fitables to the same keys and return the stored entries themselves. All state sits in
 * one HashMap, reached only through the synchronized public methods.
 */
package com.huawei.fitframework.registry;

import com.huawei.fit.hakuna.kernel.registry.server.QueryFitablesAddresses;
import com.huawei.fit.hakuna.kernel.registry.server.RegisterFitables;
import com.huawei.fit.hakuna.kernel.registry.server.UnregisterFitables;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Application;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FitableSuite
public class RegistryServer {
    private static final Logger log = LoggerFactory.getLogger(RegistryServer.class);
    /**
     * The fitable id and fitable version fill the two positional slots, so the genericable id
     * plays no part in the key and two fitables collide only when both id and version are equal.
     */
    private final static String REGISTER_INSTANCES_KEY_FORMAT = "{0},{1}";
    // 实例列表：<fitableId,fitableVersion,FitableInstance>
    private final Map<String, FitableInstance> registeredInstances = new HashMap<>();

    /**
     * 查询实现列表接口。
     *
     * @param fitables 要查询的实现列表。
     * @param workerId 工作器标识。
     * @return 实现信息列表。
     */
    @Fitable(generic = QueryFitablesAddresses.class, id = "cbe6769b9dc040988d3c83b81323b106")
    public synchronized List<FitableInstance> queryFitablesAddresses(List<com.huawei.fit.hakuna.kernel.shared.entity.Fitable> fitables,
            String workerId) {
        // Duplicate requests collapse into one key before lookup, so each stored entry appears at
        // most once; keys never registered or already pruned are dropped, and an empty request
        // yields an empty list.
        return fitables.stream()
                .map(this::getRegisterInstancesKey)
                .distinct()
                .map(this.registeredInstances::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Matches on worker id alone, so a re-registering worker with new addresses or expiry still
     * counts as present.
     */
    private boolean isExistSameWorkId(ApplicationInstance applicationInstance, String workId) {
        return applicationInstance.getWorkers().stream()
                .map(Worker::getId)
                .anyMatch(existWorkId -> Objects.equals(workId, existWorkId));
    }

    private String getRegisterInstancesKey(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable) {
        return StringUtils.format(REGISTER_INSTANCES_KEY_FORMAT, fitable.getFitableId(), fitable.getFitableVersion());
    }

    /**
     * 注册插件中包含的所有实现。
     *
     * @param fitableMetas 插件中包含的所有实现的元数据。
     * @param worker 注册工作器信息。
     * @param application 应用信息。
     */
    @Fitable(generic = RegisterFitables.class, id = "9457fb6df4b34438a3f0b8cf24805f90")
    public synchronized void registerFitables(List<FitableMeta> fitableMetas, Worker worker, Application application) {
        // Runs each meta in list order under the same lock, so other callers never see a
        // half-registered batch.
        fitableMetas.forEach(fitableMeta -> registerFitable(fitableMeta, worker, application));
    }

    private void registerFitable(FitableMeta fitableMeta, Worker worker, Application application) {
        log.info("Start to register fitable. [fitableId={}, workId={}, applicationName={}]",
                fitableMeta.getFitable().getFitableId(), worker.getId(), application.getName());
        String registerInstancesKey = getRegisterInstancesKey(fitableMeta.getFitable());
        FitableInstance instance;
        if (this.registeredInstances.containsKey(registerInstancesKey)) {
            instance = updateInstance(this.registeredInstances.get(registerInstancesKey),
                    worker,
                    application,
                    fitableMeta.getFormats());
        } else {
            instance = buildFitableInstance(fitableMeta, worker, application);
        }
        // For an existing key, updateInstance mutates and returns the same object, so this put
        // only changes the map when the entry is new.
        this.registeredInstances.put(registerInstancesKey, instance);
    }

    /**
     * 反注册工作器提供的实现。
     * <p>工作器从各实现的应用实例中移除；没有工作器的应用实例、没有应用实例的实现随之移除，之后的查询不再返回它们。</p>
     *
     * @param fitables 要反注册的实现列表。
     * @param workerId 要反注册的工作器标识。
     */
    @Fitable(generic = UnregisterFitables.class, id = "0a537d9d50294c6e8dc540705d087252")
    public synchronized void unregisterFitables(List<com.huawei.fit.hakuna.kernel.shared.entity.Fitable> fitables,
            String workerId) {
        // Deduplicating keys means a fitable listed twice is unregistered once; keys with no entry
        // are skipped inside unregisterFitable.
        fitables.stream()
                .map(this::getRegisterInstancesKey)
                .distinct()
                .forEach(registerInstancesKey -> this.unregisterFitable(registerInstancesKey, workerId));
    }

    private void unregisterFitable(String registerInstancesKey, String workerId) {
        FitableInstance instance = this.registeredInstances.get(registerInstancesKey);
        if (instance == null) {
            return;
        }
        log.info("Start to unregister fitable. [key={}, workId={}]", registerInstancesKey, workerId);
        List<ApplicationInstance> applicationInstances = instance.getApplicationInstances();
        // Workers are removed before pruning so that emptiness reflects this call. For example,
        // app A with workers [w1, w2] and app B with [w1], after unregistering w1: A keeps [w2], B
        // is dropped, and the entry stays because A remains.
        applicationInstances.forEach(applicationInstance -> applicationInstance.getWorkers()
                .removeIf(worker -> Objects.equals(worker.getId(), workerId)));
        applicationInstances.removeIf(applicationInstance -> applicationInstance.getWorkers().isEmpty());
        if (applicationInstances.isEmpty()) {
            this.registeredInstances.remove(registerInstancesKey);
        }
    }

    private FitableInstance buildFitableInstance(FitableMeta fitableMeta, Worker worker, Application application) {
        // 列表需可变，后续注册会向其中追加应用实例
        return FitableInstance.builder()
                .fitable(buildFitable(fitableMeta))
                .applicationInstances(new CopyOnWriteArrayList<>(Collections.singletonList(
                        buildApplicationInstance(worker, application, fitableMeta.getFormats()))))
                .build();
    }

    /**
     * Three outcomes: no application instance with the same name and name version gets a new one
     * appended with these formats; a matching instance that already holds this worker id is left
     * as is, formats included; otherwise a copy of the worker is added to the matching instance.
     */
    private FitableInstance updateInstance(FitableInstance fitableInstance,
            Worker worker,
            Application application,
            List<Integer> formats) {
        List<ApplicationInstance> applicationInstances = fitableInstance.getApplicationInstances();
        Optional<ApplicationInstance> existApplicationInstanceOptional = applicationInstances.stream()
                .filter(applicationInstance -> isExistSameApplicationInstance(applicationInstance, application))
                .findFirst();
        if (!existApplicationInstanceOptional.isPresent()) {
            fitableInstance.getApplicationInstances().add(buildApplicationInstance(worker, application, formats));
            return fitableInstance;
        }
        ApplicationInstance applicationInstance = existApplicationInstanceOptional.get();
        if (isExistSameWorkId(applicationInstance, worker.getId())) {
            return fitableInstance;
        }
        // The workers list must accept additions; buildApplicationInstance creates it as a
        // CopyOnWriteArrayList.
        applicationInstance.getWorkers().add(buildWorker(worker));

        return fitableInstance;
    }

    /**
     * Formats are fixed when the application instance is first created; later registrations of the
     * same application do not replace them.
     */
    private ApplicationInstance buildApplicationInstance(Worker worker, Application application,
            List<Integer> formats) {
        // 列表需可变，后续注册会向其中追加工作器
        return ApplicationInstance.builder()
                .workers(new CopyOnWriteArrayList<>(Collections.singletonList(buildWorker(worker))))
                .application(application)
                .formats(formats)
                .build();
    }

    /**
     * Stores a new Worker built from the caller's address, id, expiry and environment, not the
     * caller's own object.
     */
    private Worker buildWorker(Worker worker) {
        return Worker.builder()
                .addresses(worker.getAddresses())
                .id(worker.getId())
                .expire(worker.getExpire())
                .environment(worker.getEnvironment())
                .build();
    }

    /**
     * Other fields of Application are ignored, so the stored application object is the one from
     * the first registration of that name and name version.
     */
    private boolean isExistSameApplicationInstance(ApplicationInstance applicationInstance, Application application) {
        return Objects.equals(applicationInstance.getApplication().getName(), application.getName()) && Objects.equals(
                applicationInstance.getApplication().getNameVersion(),
                application.getNameVersion());
    }

    /**
     * Keeps only the four identifying fields taken from the meta's fitable.
     */
    private com.huawei.fit.hakuna.kernel.shared.entity.Fitable buildFitable(FitableMeta fitableMeta) {
        return com.huawei.fit.hakuna.kernel.shared.entity.Fitable.builder()
                .genericableId(fitableMeta.getFitable().getGenericableId())
                .genericableVersion(fitableMeta.getFitable().getGenericableVersion())
                .fitableId(fitableMeta.getFitable().getFitableId())
                .fitableVersion(fitableMeta.getFitable().getFitableVersion())
                .build();
    }
}
