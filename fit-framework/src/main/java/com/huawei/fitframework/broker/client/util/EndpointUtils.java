/*
 * Converts between flat registry address records, the nested registry ApplicationInstance, Worker,
 * Address and Endpoint model, and filter Target objects. Flat records are grouped first by worker
 * id and then by host into one instance. An instance or worker expands back into one Target per
 * address, and FitableTarget or Target values map back into single-worker instances. Endpoint
 * membership is decided by host and port alone.
 */
package com.huawei.fitframework.broker.client.util;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.Application;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fit.hakuna.shared.entity.Address;
import com.huawei.fitLab.core.component.entity.Endpoint;
import com.huawei.fitframework.broker.client.filter.FitableTarget;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 为端点提供工具方法。
 */
public class EndpointUtils {
    /**
     * 判断端点是否包含在端点列表中。
     *
     * @param endpointList 表示端点列表的 {@link List}{@code <}{@link Endpoint}{@code >}。
     * @param endpoint 表示待判断的端点的 {@link Endpoint}。
     * @return 若包含，则为 {@code true}；若不包含，则为 {@code false}。
     */
    public static boolean contains(List<Endpoint> endpointList, Endpoint endpoint) {
        // Returns false for an empty list; membership uses the private equals below, not
        // Endpoint's own equality.
        return endpointList.stream().anyMatch(element -> equals(element, endpoint));
    }

    /**
     * Only the host and port of each endpoint's address are compared, through Objects.equals, so
     * two null hosts count as equal.
     */
    private static boolean equals(Endpoint endpointA, Endpoint endpointB) {
        Address addressA = endpointA.getAddress();
        Address addressB = endpointB.getAddress();
        return Objects.equals(addressA.getHost(), addressB.getHost()) && Objects.equals(addressA.getPort(),
                addressB.getPort());
    }

    /**
     * Formats and environment come from the first record only and are applied to every worker. For
     * example, records (w1, h1, 80), (w1, h1, 443) and (w2, h2, 80) give worker w1 with host h1
     * holding ports 80 and 443, and worker w2 with host h2 on port 80.
     */
    public static ApplicationInstance toApplicationInstance(List<com.huawei.fit.registry.entity.Address> addresses) {
        // A null or empty list returns an instance built with no fields, never null.
        if (CollectionUtils.isEmpty(addresses)) {
            return ApplicationInstance.builder().build();
        }
        com.huawei.fit.registry.entity.Address address = addresses.iterator().next();
        String environment = address.getEnvironment();
        return ApplicationInstance.builder()
                .formats(address.getFormats())
                .workers(toWorkers(addresses, environment))
                .build();
    }

    /**
     * groupingBy collects into a HashMap, so worker order does not follow input order, and a
     * record with a null id makes groupingBy throw.
     */
    private static List<Worker> toWorkers(List<com.huawei.fit.registry.entity.Address> addresses, String environment) {
        Map<String, List<com.huawei.fit.registry.entity.Address>> workerIdAddressesMap =
                addresses.stream().collect(Collectors.groupingBy(com.huawei.fit.registry.entity.Address::getId));
        return workerIdAddressesMap.keySet()
                .stream()
                .map(id -> toWorker(id, workerIdAddressesMap.get(id), environment))
                .collect(Collectors.toList());
    }

    private static Worker toWorker(String id,
            List<com.huawei.fit.registry.entity.Address> addresses,
            String environment) {
        return Worker.builder().id(id).environment(environment).addresses(toAddresses(addresses)).build();
    }

    /**
     * Within one worker, the records are grouped by host and each host becomes one Address that
     * carries all of that host's endpoints.
     */
    private static List<com.huawei.fit.hakuna.kernel.registry.shared.entity.Address> toAddresses(List<com.huawei.fit.registry.entity.Address> addresses) {
        Map<String, List<com.huawei.fit.registry.entity.Address>> hostAddressesMap =
                addresses.stream().collect(Collectors.groupingBy(com.huawei.fit.registry.entity.Address::getHost));
        return hostAddressesMap.keySet()
                .stream()
                .map(host -> toAddress(host, hostAddressesMap.get(host)))
                .collect(Collectors.toList());
    }

    private static com.huawei.fit.hakuna.kernel.registry.shared.entity.Address toAddress(String host, List<com.huawei.fit.registry.entity.Address> addresses) {
        return com.huawei.fit.hakuna.kernel.registry.shared.entity.Address.builder()
                .host(host)
                .endpoints(toEndPoints(addresses))
                .build();
    }

    /**
     * Each record becomes exactly one endpoint from its protocol and port, with no deduplication,
     * so two identical records give two identical endpoints.
     */
    private static List<com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint> toEndPoints(List<com.huawei.fit.registry.entity.Address> addresses) {
        return addresses.stream()
                .map(address -> com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint.builder()
                        .protocol(address.getProtocol())
                        .port(address.getPort())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Null targets are skipped; each remaining target becomes an instance holding a single worker
     * and the target's formats.
     */
    public static List<ApplicationInstance> toApplicationInstances(List<FitableTarget> fitableTargets) {
        return fitableTargets.stream()
                .filter(Objects::nonNull)
                .map(EndpointUtils::toApplicationInstance)
                .collect(Collectors.toList());
    }

    private static ApplicationInstance toApplicationInstance(FitableTarget fitableTarget) {
        return ApplicationInstance.builder()
                .formats(fitableTarget.getFormats())
                .workers(Collections.singletonList(toWorker(fitableTarget.getTarget())))
                .build();
    }

    /**
     * A null target yields a worker built with no fields rather than null.
     */
    public static Worker toWorker(Target target) {
        if (target == null) {
            return Worker.builder().build();
        }
        return Worker.builder()
                .addresses(Collections.singletonList(toAddress(target)))
                .id(target.getWorkerId())
                .environment(target.getEnvironment())
                .build();
    }

    private static com.huawei.fit.hakuna.kernel.registry.shared.entity.Address toAddress(Target target) {
        return com.huawei.fit.hakuna.kernel.registry.shared.entity.Address.builder()
                .host(target.getHost())
                .endpoints(toEndPoints(target))
                .build();
    }

    private static List<com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint> toEndPoints(Target target) {
        // A target with null or empty endpoints still produces an address, holding the host and an
        // empty endpoint list.
        if (CollectionUtils.isEmpty(target.getEndpoints())) {
            return Collections.emptyList();
        }
        return target.getEndpoints()
                .stream()
                .map(endpoint -> com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint.builder()
                        .protocol(endpoint.getProtocol())
                        .port(endpoint.getPort())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Validation.equals rejects any instance whose worker count is not exactly 1. The result is
     * that worker's first target, or a Target built with no fields when conversion yields none.
     */
    public static Target toTarget(ApplicationInstance selectedInstance) {
        Validation.equals(selectedInstance.getWorkers().size(), 1, "The worker of the selected instance is not 1");
        Worker worker = selectedInstance.getWorkers().iterator().next();
        List<Integer> formats = selectedInstance.getFormats();
        String applicationName = getApplicationName(selectedInstance);
        List<Target> targets = EndpointUtils.toTargets(worker, formats, applicationName);
        return CollectionUtils.isEmpty(targets) ? Target.builder().build() : targets.get(0);
    }

    public static List<Target> toTargets(ApplicationInstance applicationInstance) {
        // A null instance or one without workers yields an empty list; null workers inside the
        // list are skipped below.
        if (applicationInstance == null || CollectionUtils.isEmpty(applicationInstance.getWorkers())) {
            return Collections.emptyList();
        }
        return applicationInstance.getWorkers()
                .stream()
                .filter(Objects::nonNull)
                .flatMap(worker -> Objects.requireNonNull(EndpointUtils.toTargets(worker,
                        applicationInstance.getFormats(),
                        getApplicationName(applicationInstance))).stream())
                .collect(Collectors.toList());
    }

    private static List<Target> toTargets(Worker worker, List<Integer> formats, String applicationName) {
        // A worker without addresses still produces a single Target carrying its id, environment,
        // formats and application name, but no host or endpoints.
        if (CollectionUtils.isEmpty(worker.getAddresses())) {
            return Collections.singletonList(Target.builder()
                    .formats(formats)
                    .workerId(worker.getId())
                    .environment(worker.getEnvironment())
                    .applicationName(applicationName)
                    .build());
        }
        // Null addresses become empty Optionals and are dropped, and distinct removes duplicate
        // targets according to Target.equals.
        return worker.getAddresses()
                .stream()
                .map(address -> toTarget(worker, formats, applicationName, address))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * An instance without an application gets the empty string as its name.
     */
    private static String getApplicationName(ApplicationInstance applicationInstance) {
        return Optional.ofNullable(applicationInstance.getApplication()).map(Application::getName).orElse("");
    }

    private static Optional<Target> toTarget(Worker worker,
            List<Integer> formats,
            String applicationName,
            com.huawei.fit.hakuna.kernel.registry.shared.entity.Address address) {
        return Optional.ofNullable(address)
                .map(addr -> Target.builder()
                        .formats(formats)
                        .workerId(worker.getId())
                        .host(addr.getHost())
                        .environment(worker.getEnvironment())
                        .endpoints(toTargetEndPoints(addr.getEndpoints()))
                        .applicationName(applicationName)
                        .build());
    }

    /**
     * Null or empty input yields an empty list, and null entries inside the list are skipped.
     */
    private static List<Target.Endpoint> toTargetEndPoints(List<com.huawei.fit.hakuna.kernel.registry.shared.entity.Endpoint> endpoints) {
        if (CollectionUtils.isEmpty(endpoints)) {
            return Collections.emptyList();
        }
        return endpoints.stream()
                .filter(Objects::nonNull)
                .map(endpoint -> new Target.Endpoint(endpoint.getProtocol(), endpoint.getPort()))
                .collect(Collectors.toList());
    }

    /**
     * Always returns a present Optional holding one endpoint built from the record's protocol and
     * port; no application name is set.
     */
    public static Optional<Target> toTarget(com.huawei.fit.registry.entity.Address address) {
        Target target = Target.builder()
                .workerId(address.getId())
                .host(address.getHost())
                .formats(address.getFormats())
                .endpoints(Collections.singletonList(new Target.Endpoint(address.getProtocol(), address.getPort())))
                .environment(address.getEnvironment())
                .build();
        return Optional.of(target);
    }
}
