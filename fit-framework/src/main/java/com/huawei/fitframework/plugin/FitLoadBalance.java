/*
 * Narrows and picks the application instances that serve a fitable call. filterV3 chooses one
 * environment and keeps only the workers in it. The environment is either one named in the global
 * context for the called genericable, used once and then removed, or the first entry of the
 * configured priority deque that some worker carries. loadBalanceV2 first returns the target
 * instance that holds the caller's own worker. Otherwise it drops targets with no shared format or
 * no supported protocol endpoint, then picks a single worker round-robin using a per-fitable
 * cursor. Both paths replace the worker, address or endpoint lists on the passed-in objects
 * through their setters instead of building new objects.
 */
package com.huawei.fitframework.plugin;

import com.huawei.fit.hakuna.kernel.loadbalance.FilterV3;
import com.huawei.fit.hakuna.kernel.loadbalance.LoadBalanceV2;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Address;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fit.sdk.context.GetGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 插件内置的负载均衡策略
 */
@FitableSuite
@Slf4j
public class FitLoadBalance {
    /**
     * isProtocolSupported fills the placeholder with an endpoint's protocol number and looks for
     * the resulting text among a local fitable's configured tags.
     */
    private static final String PROTOCOL_TEMPLATE = "protocol:{0}";
    /**
     * Splits worker.environment-sequence into the priority order, so "beta,gamma" becomes the two
     * entries beta and gamma.
     */
    private static final char ENVIRONMENT_SEQUENCE_SEPARATOR = ',';
    /**
     * Global context key holding an environment that overrides the priority order; it is honoured
     * only when the key below names the called genericable.
     */
    private static final String SPECIFIED_ENVIRONMENT = "FIT-ENVIRONMENT";
    private static final String SPECIFIED_ENVIRONMENT_GENERICABLE_ID = "FIT-ENVIRONMENT-GENERICABLE-ID";

    private final GetGlobalContext getGlobalContext;
    private final RemoveGlobalContext removeGlobalContext;
    private final ProxyFactory proxyFactory;
    private final ConfigurationLoader configurationLoader;
    /**
     * The order in which filterV3 tries environments, highest priority first. With environment
     * "alpha" and sequence "beta,gamma" it is [alpha, beta, gamma]; with environment "gamma" it
     * stays [beta, gamma].
     */
    private final Deque<String> environmentPrioritySequence;
    /**
     * Round-robin cursor per genericable id plus fitable id; compute on the concurrent map updates
     * a key atomically, so concurrent calls for one fitable advance the cursor one step each.
     */
    private final Map<String, Integer> fitableKeyPositionMap = new ConcurrentHashMap<>();

    /**
     * 实例化 {@link FitLoadBalance}。
     *
     * @param getGlobalContext 表示获取全局上下文的组件的 {@link GetGlobalContext}。
     * @param removeGlobalContext 表示移除全局上下文的组件的 {@link RemoveGlobalContext}。
     * @param proxyFactory 表示代理工厂的 {@link ProxyFactory}。
     * @param configurationLoader 表示静态配置加载器的 {@link ConfigurationLoader}。
     * @param environment 表示所在的环境名称的字符串。
     * @param environmentSequence 表示环境优先顺序的字符串。
     */
    public FitLoadBalance(@Fit GetGlobalContext getGlobalContext, @Fit RemoveGlobalContext removeGlobalContext,
            @Fit ProxyFactory proxyFactory, @Fit ConfigurationLoader configurationLoader,
            @Value("${worker.environment}") String environment,
            @Value("${worker.environment-sequence}") String environmentSequence) {
        this.getGlobalContext = getGlobalContext;
        this.removeGlobalContext = removeGlobalContext;
        this.proxyFactory = proxyFactory;
        this.configurationLoader = configurationLoader;
        // Blank settings are rejected here, so construction fails rather than running with no
        // environment order.
        Validation.notBlank(environment, "No environment. [config=worker.environment]");
        log.info("Config worker.environment is {}.", environment);
        Validation.notBlank(environmentSequence, "No environment sequence. [config=worker.environment-sequence]");
        log.info("Config worker.environment-sequence is {}.", environmentSequence);
        // A LinkedList is used because the own environment may need to be pushed to the front with
        // addFirst.
        this.environmentPrioritySequence = new LinkedList<>(StringUtils.splitToList(environmentSequence,
                FitLoadBalance.ENVIRONMENT_SEQUENCE_SEPARATOR));
        // An environment already in the sequence keeps its configured position instead of being
        // moved to the front, and no duplicate is added.
        if (!this.environmentPrioritySequence.contains(environment)) {
            this.environmentPrioritySequence.addFirst(environment);
        }
        log.info("Actually environment sequence is {}.", this.environmentPrioritySequence);
    }

    /**
     * 过滤不同环境的应用。
     *
     * @param fitable 表示服务实现的 {@link com.huawei.fit.hakuna.kernel.shared.entity.Fitable}。
     * @param instances 表示服务实现所在的应用信息的相关列表的 {@link List}{@code <}{@link ApplicationInstance}{@code >}。
     * @return 表示服务实现在各个应用上的信息列表的 {@link List}{@code <}{@link ApplicationInstance}{@code >}。
     */
    @Fitable(generic = FilterV3.class, id = "3de1d0e89098456da47536d3a5146d4a")
    public List<ApplicationInstance> filterV3(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable,
            List<ApplicationInstance> instances) {
        // Null and empty input both give an empty list without touching the global context.
        if (CollectionUtils.isEmpty(instances)) {
            log.warn("No instances, return empty. [fitable={}]", fitable);
            return Collections.emptyList();
        }
        // A specified environment is taken even if no worker carries it, in which case the stream
        // below keeps nothing and the result is empty.
        Optional<String> firstEnvironment = getFirstMatchedEnvironment(fitable, instances);
        if (!firstEnvironment.isPresent()) {
            log.warn("No endpoints match the environment sequence. [fitable={}, sequence={}]",
                    fitable,
                    this.environmentPrioritySequence);
            return Collections.emptyList();
        }
        log.info("Environment is matched. [fitable={}, environment={}]", fitable, firstEnvironment.get());
        // Instances that are null, have no workers, or have no worker in the chosen environment
        // are dropped; the survivors keep their original order.
        return instances.stream()
                .filter(Objects::nonNull)
                .filter(instance -> CollectionUtils.isNotEmpty(instance.getWorkers()))
                .map(instance -> this.buildFilteredInstance(firstEnvironment.get(), instance))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Narrows the instance's workers to one environment; empty Optional means the caller should
     * drop the instance.
     */
    private Optional<ApplicationInstance> buildFilteredInstance(String environment, ApplicationInstance instance) {
        List<Worker> filteredWorkers = instance.getWorkers()
                .stream()
                .filter(Objects::nonNull)
                .filter(worker -> Objects.equals(worker.getEnvironment(), environment))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(filteredWorkers)) {
            return Optional.empty();
        }
        // The incoming instance itself is changed, so the caller's list afterwards holds only the
        // filtered workers.
        instance.setWorkers(filteredWorkers);
        return Optional.of(instance);
    }

    // 环境匹配规则：
    // 1、优先判断全局上下文中是否存在唯一ID与 fitable 对应，如有，对应的 Key 为 FIT-ENVIRONMENT，权重最高
    // 2、遍历环境优先顺序，对第一个匹配到的返回，权重其次
    private Optional<String> getFirstMatchedEnvironment(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable,
            List<ApplicationInstance> instances) {
        // A context override wins over the priority order; the override path never checks whether
        // any instance actually has that environment.
        Optional<String> specifiedEnvironment = this.getSpecifiedEnvironment(fitable);
        if (specifiedEnvironment.isPresent()) {
            log.info("Environment is specified. [fitable={}, environment={}]",
                    fitable,
                    specifiedEnvironment.get());
            return specifiedEnvironment;
        }
        // Walks the deque in priority order and stops at the first environment that at least one
        // worker of any instance reports.
        return this.environmentPrioritySequence.stream()
                .filter(environment -> this.containEnvironment(instances, environment))
                .findFirst();
    }

    private Optional<String> getSpecifiedEnvironment(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable) {
        try {
            // A blank genericable id means no override is set, and the environment key is then not
            // read.
            String genericableId = this.getGlobalContext.process(SPECIFIED_ENVIRONMENT_GENERICABLE_ID);
            if (StringUtils.isBlank(genericableId)) {
                return Optional.empty();
            }
            // Only the targeted genericable consumes the override; calls for other genericables
            // leave both keys in the context for a later matching call.
            if (Objects.equals(genericableId, fitable.getGenericableId())) {
                String specifiedEnvironment = this.getGlobalContext.process(SPECIFIED_ENVIRONMENT);
                // Clearing before returning limits the override to a single filter call. A missing
                // environment value still clears the keys and then falls back to the priority
                // order through ofNullable.
                this.clearSpecifiedEnvironment();
                log.info("Specify environment. [environment={}]", specifiedEnvironment);
                return Optional.ofNullable(specifiedEnvironment);
            } else {
                log.debug(
                        "Specify environment, but not target genericable, skip. [currentGenericable={}, "
                                + "targetGenericable={}]",
                        fitable.getGenericableId(),
                        genericableId);
                return Optional.empty();
            }
        } catch (Exception e) {
            // Any context failure is treated as no override, so filtering continues with the
            // priority order.
            log.warn("Fail to get specified environment, return empty.", e);
            return Optional.empty();
        }
    }

    private boolean containEnvironment(List<ApplicationInstance> instances, String environment) {
        return instances.stream()
                .filter(Objects::nonNull)
                .filter(applicationInstance -> CollectionUtils.isNotEmpty(applicationInstance.getWorkers()))
                .anyMatch(applicationInstance -> this.matchTheEnvironment(environment, applicationInstance));
    }

    /**
     * Compares with Objects.equals, so a worker with a null environment never matches a name taken
     * from the deque.
     */
    private boolean matchTheEnvironment(String environment, ApplicationInstance applicationInstance) {
        return applicationInstance.getWorkers().stream()
                .filter(Objects::nonNull)
                .map(Worker::getEnvironment)
                .anyMatch(env -> Objects.equals(env, environment));
    }

    // 使用后从全局上下文中移除指定的环境信息
    private void clearSpecifiedEnvironment() {
        try {
            // A failed removal is only logged, so filterV3 still returns its result.
            this.removeGlobalContext.process(SPECIFIED_ENVIRONMENT);
            this.removeGlobalContext.process(SPECIFIED_ENVIRONMENT_GENERICABLE_ID);
        } catch (Exception e) {
            log.warn("Fail to remove specified environment.", e);
        }
    }

    /**
     * 进行负载均衡。
     *
     * @param fitable 表示服务实现的 {@link com.huawei.fit.hakuna.kernel.shared.entity.Fitable}。
     * @param sourceInstance 表示调用方应用的 {@link ApplicationInstance}。
     * @param targetInstances 表示服务实现所在的应用信息的相关列表的
     * {@link List}{@code <}{@link ApplicationInstance}{@code >}。
     * @return 表示经过负载均衡后选择的应用信息的 {@link ApplicationInstance}。
     */
    @Fitable(generic = LoadBalanceV2.class, id = "f57b4d578fb845ba8f460fd3afd8dcca")
    public ApplicationInstance loadBalanceV2(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable,
            ApplicationInstance sourceInstance, List<ApplicationInstance> targetInstances) {
        // fitable and sourceInstance are mandatory, while an empty or null target list yields null
        // rather than an exception.
        Validation.notNull(fitable, "No fitable info.");
        Validation.notNull(sourceInstance, "No source application instance.");
        if (CollectionUtils.isEmpty(targetInstances)) {
            return null;
        }
        // A target holding the caller's own worker is returned as is, skipping format and protocol
        // pruning and round-robin; orElseGet runs that pruning only when no local instance is
        // found.
        return this.findLocal(sourceInstance, targetInstances)
                .orElseGet(() -> this.roundRobinSelect(fitable, this.toSupportedInstances(sourceInstance,
                        targetInstances)));
    }

    // 过滤并改造后得到支持的应用列表
    private List<ApplicationInstance> toSupportedInstances(ApplicationInstance sourceInstance,
            List<ApplicationInstance> targetInstances) {
        // Order matters: the format check reads only instance formats, while the last stages prune
        // workers, addresses and endpoints and drop any instance left with none.
        return targetInstances.stream()
                .filter(Objects::nonNull)
                .filter(applicationInstance -> this.isFormatsSupported(sourceInstance, applicationInstance))
                .filter(applicationInstance -> CollectionUtils.isNotEmpty(applicationInstance.getWorkers()))
                .map(this::toProtocolSupportedInstance)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    // 判断调用方与目标应用是否存在共同支持的数据格式
    private boolean isFormatsSupported(ApplicationInstance sourceInstance, ApplicationInstance applicationInstance) {
        // An instance is unsupported when either side declares no formats, even if the other side
        // declares many.
        if (CollectionUtils.isEmpty(sourceInstance.getFormats()) || CollectionUtils.isEmpty(applicationInstance.getFormats())) {
            return false;
        }
        // One shared format is enough; for example source [a, b] and target [b] pass.
        return sourceInstance.getFormats()
                .stream()
                .anyMatch(format -> applicationInstance.getFormats().contains(format));
    }

    /**
     * Workers without addresses are dropped, and so are workers whose addresses all lose their
     * endpoints below.
     */
    private Optional<ApplicationInstance> toProtocolSupportedInstance(ApplicationInstance instance) {
        List<Worker> workers = instance.getWorkers()
                .stream()
                .filter(worker -> CollectionUtils.isNotEmpty(worker.getAddresses()))
                .map(this::toProtocolSupportedWorker)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(workers)) {
            return Optional.empty();
        }
        // Replaces the instance's worker list with the pruned workers, so the caller's object
        // changes.
        instance.setWorkers(workers);
        return Optional.of(instance);
    }

    /**
     * Keeps only addresses that still have at least one supported endpoint after pruning.
     */
    private Optional<Worker> toProtocolSupportedWorker(Worker worker) {
        List<Address> addresses = worker.getAddresses()
                .stream()
                .filter(address -> CollectionUtils.isNotEmpty(address.getEndpoints()))
                .map(this::toProtocolSupportedAddress)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(addresses)) {
            return Optional.empty();
        }
        worker.setAddresses(addresses);
        return Optional.of(worker);
    }

    /**
     * Endpoint level of the pruning chain; an address survives only if one of its endpoints'
     * protocols is supported locally.
     */
    private Optional<Address> toProtocolSupportedAddress(Address address) {
        List<Endpoint> endpoints = address.getEndpoints()
                .stream()
                .filter(Objects::nonNull)
                .filter(endpoint -> this.isProtocolSupported(endpoint.getProtocol()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(endpoints)) {
            return Optional.empty();
        }
        address.setEndpoints(endpoints);
        return Optional.of(address);
    }

    /**
     * Evaluated once per endpoint. The local fitable ids are listed again on each call, and a
     * protocol counts as supported when any one of those fitables carries the matching tag.
     */
    private boolean isProtocolSupported(int protocol) {
        String protocolTag = StringUtils.format(PROTOCOL_TEMPLATE, protocol);
        return this.proxyFactory.listLocalFitableIds("47a8ec8a3d8f46daa1f2d751ad7d6d16")
                .stream()
                .anyMatch(fitableId -> this.isTagDefinedOnFitable(protocolTag, fitableId));
    }

    /**
     * True only when the loaded configuration has an entry for this fitable under the fixed
     * genericable id and its tags contain the protocol tag; any failure counts as not tagged.
     */
    private boolean isTagDefinedOnFitable(String protocolTag, String fitableId) {
        try {
            return this.configurationLoader.load()
                    .fitable("47a8ec8a3d8f46daa1f2d751ad7d6d16", fitableId)
                    .filter(fitable -> fitable.tags().contains(protocolTag))
                    .isPresent();
        } catch (Exception e) {
            log.warn("Fail to get tag. [genericableId={}, fitableId={}, tag={}]",
                    "47a8ec8a3d8f46daa1f2d751ad7d6d16",
                    fitableId,
                    protocolTag);
            return false;
        }
    }

    private ApplicationInstance roundRobinSelect(com.huawei.fit.hakuna.kernel.shared.entity.Fitable fitable,
            List<ApplicationInstance> targetInstances) {
        // Reached with an empty list when pruning removed every target, so the load balance result
        // is null.
        if (CollectionUtils.isEmpty(targetInstances)) {
            return null;
        }
        // 获取应用列表中 worker 总数
        int targetWorkersSize = targetInstances.stream()
                .map(ApplicationInstance::getWorkers)
                .mapToInt(Collection::size)
                .sum();
        // 生成一个与服务相关的 key
        String key = fitable.getGenericableId() + fitable.getFitableId();
        // 读取游标，获取服务对应的值，默认值为-1
        // 自增，当超过时会自动回到 0 开始，取模计算得到 worker 在所有 instances 中的位置
        // 更新游标
        Integer position = this.fitableKeyPositionMap.compute(key,
                (k, current) -> ((current == null ? -1 : current) + 1) % targetWorkersSize);
        // The stored value is reduced modulo the current worker total. A new key yields 0, then 1,
        // 2 and so on up to total minus one, then back to 0. If the total shrinks, for example
        // stored 4 with a new total of 3, the next value is (4+1)%3 = 2.
        return this.getSelectedInstance(position, targetInstances);
    }

    /**
     * Maps a flat worker position onto instance and worker indexes by subtracting each instance's
     * worker count. For sizes [2, 3] and position 3, the first instance leaves position 1 and the
     * second contains it, so its worker at index 1 is picked.
     */
    private ApplicationInstance getSelectedInstance(Integer workerPosition, List<ApplicationInstance> targetInstances) {
        int instanceIndex = 0;
        Integer position = workerPosition;
        // 遍历所有 instances，获取这个 worker 所在的 instance
        for (; instanceIndex < targetInstances.size(); instanceIndex++) {
            ApplicationInstance applicationInstance = targetInstances.get(instanceIndex);
            if (position - applicationInstance.getWorkers().size() < 0) {
                break;
            }
            position = position - applicationInstance.getWorkers().size();
        }
        // 注意：这里并未进行 new 对象，而是直接将选中应用的 workers 替换为所选的 worker。
        ApplicationInstance selectInstance = targetInstances.get(instanceIndex);
        // After the loop, position is the offset inside the selected instance; it is in range
        // because the cursor is below the total worker count.
        Worker worker = selectInstance.getWorkers().get(position);
        // The chosen instance is changed to hold only the selected worker, so the caller's target
        // list sees this change.
        selectInstance.setWorkers(Collections.singletonList(worker));
        return selectInstance;
    }

    /**
     * The first non-null target that contains the caller's single worker, compared by worker id.
     */
    private Optional<ApplicationInstance> findLocal(ApplicationInstance sourceInstance,
            List<ApplicationInstance> targetInstances) {
        return targetInstances.stream()
                .filter(Objects::nonNull)
                .filter(targetInstance -> this.contains(sourceInstance, targetInstance))
                .findFirst();
    }

    private boolean contains(ApplicationInstance sourceInstance, ApplicationInstance targetInstance) {
        // Rechecked for every non-null target and fails when the caller does not have exactly one
        // worker, so a load balance call with targets cannot proceed with a multi-worker source.
        Validation.isTrue(sourceInstance.getWorkers().size() == 1, "The worker size of source is not 1");
        Worker sourceWorker = sourceInstance.getWorkers().iterator().next();
        if (CollectionUtils.isEmpty(targetInstance.getWorkers())) {
            return false;
        }
        // Matches by worker id only, ignoring environment, formats and addresses.
        return targetInstance.getWorkers()
                .stream()
                .filter(Objects::nonNull)
                .anyMatch(worker -> Objects.equals(sourceWorker.getId(), worker.getId()));
    }
}
