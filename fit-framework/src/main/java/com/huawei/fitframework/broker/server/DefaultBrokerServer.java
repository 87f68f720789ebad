/*
 * Starts the local server fitables listed by the proxy factory, fills in each returned address
 * with this worker's host, id, supported serialization formats and environment, and publishes the
 * results. startServers drives the flow: it calls startServer for each non-blank fitable id, and
 * only after that loop does it pass all collected addresses to SetLocalAddresses. startServer
 * stores each address in a protocol-keyed map that setSystemAddresses later reads. If an address's
 * protocol equals the configured registry protocol and its formats overlap the registry formats,
 * startServer also hands it to SetRegistryMatchedAddress. The constructor validates configuration,
 * so missing settings fail at construction rather than during server start.
 */
package com.huawei.fitframework.broker.server;

import com.huawei.fit.broker.server.StartServer;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fit.sdk.system.SetLocalAddresses;
import com.huawei.fit.sdk.system.SetRegistryMatchedAddress;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Order;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.serialization.SerializationService;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示服务端启动器默认实现。
 */
@Slf4j
@Fitable
@Order(-500)
public class DefaultBrokerServer implements BrokerServer {
    private final ProxyFactory proxyFactory;
    private final SerializationService serializationService;
    private final SetRegistryMatchedAddress setRegistryMatchedAddress;
    private final SetLocalAddresses setLocalAddresses;
    /**
     * Keyed by protocol, so a second server reporting the same protocol replaces the first one's
     * address; the values become the address list published by setSystemAddresses.
     */
    private final Map<Integer, Address> protocolAddressMapping = new ConcurrentHashMap<>();
    private final String defaultLocalAddr;
    private final String defaultWorkerId;
    private final String environment;
    private final int registryProtocol;
    private final List<Integer> registryFormats;

    /**
     * 使用服务装配器来初始化 {@link DefaultBrokerServer}。
     *
     * @param proxyFactory 代理工厂。
     * @param serializationService 序列化服务。
     * @param setRegistryMatchedAddress 设置注册中心匹配序列化格式的地址。
     * @param setLocalAddresses 设置系统使用的本地地址。
     * @param host 本地 host 地址。
     * @param workerId 宿主 id。
     * @param environment 宿主环境。
     * @param registryProtocol 注册中心协议。
     * @param registryFormats 注册中心可支持的序列化协议的集合。
     */
    public DefaultBrokerServer(ProxyFactory proxyFactory, SerializationService serializationService,
            SetRegistryMatchedAddress setRegistryMatchedAddress, SetLocalAddresses setLocalAddresses,
            @Value("${server.host}") String host, @Value("${server.id}") String workerId,
            @Value("${worker.environment}") String environment,
            @Value("${matata.registry.protocol}") Integer registryProtocol,
            @Value("${matata.registry.formats}") List<Integer> registryFormats) {
        this.proxyFactory = proxyFactory;
        this.serializationService = serializationService;
        this.setRegistryMatchedAddress = setRegistryMatchedAddress;
        this.setLocalAddresses = setLocalAddresses;
        // Each setting is validated before assignment, so a blank host, worker id or environment,
        // a null protocol or an empty format list aborts construction; the host and worker id
        // later overwrite whatever each started server returns.
        this.defaultLocalAddr = Validation.notBlank(host, "No local host.");
        log.info("Default local host is {}.", this.defaultLocalAddr);
        this.defaultWorkerId = Validation.notBlank(workerId, "No worker id.");
        log.info("Worker id is {}.", this.defaultWorkerId);
        this.environment = Validation.notBlank(environment, "No environment. [config=worker.environment]");
        log.info("Config worker.environment is {}.", this.environment);
        this.registryProtocol = Validation.notNull(registryProtocol, "No registry protocol.");
        log.info("Registry protocol is {}.", this.registryProtocol);
        Validation.isTrue(CollectionUtils.isNotEmpty(registryFormats), "No registry formats.");
        this.registryFormats = registryFormats;
        log.info("Registry formats are: {}.", this.registryFormats);
        log.info("Add broker server shutdown handler.");
    }

    @Override
    public void startServers() {
        // Each listed id is later resolved as a StartServer proxy; blank ids are skipped rather
        // than treated as errors.
        List<String> startServerFitables = this.proxyFactory.listLocalFitableIds("9289a2a4322d47d38f33fc32c47f04d2");
        startServerFitables.stream().filter(StringUtils::isNotBlank).forEach(this::startServer);

        // 注册系统对外地址
        this.setSystemAddresses();
    }

    /**
     * 设置系统可对外开放的所有地址。
     */
    private void setSystemAddresses() {
        Collection<Address> addresses = this.protocolAddressMapping.values();
        // The map's values view is copied into a new list before being passed on, so the argument
        // is a snapshot of the addresses gathered so far.
        Boolean ret = this.setLocalAddresses.process(new ArrayList<>(addresses));
        if (ret) {
            log.info("Set local addresses: {}.", addresses);
        } else {
            log.warn("Fail to set local addresses: {}.", addresses);
        }
    }

    /**
     * 启动指定 Server。
     *
     * @param fitableId server 对应的 fitableId。
     */
    private void startServer(String fitableId) {
        Proxy proxy = this.proxyFactory.getLocalProxy(StartServer.class, fitableId);
        // The proxy runs with no arguments; a null result or one that is not an Address throws
        // IllegalStateException, which propagates out of startServers before setSystemAddresses is
        // reached.
        Object result = proxy.execute();
        if (result == null) {
            throw new IllegalStateException(
                    StringUtils.format("Fail to start server: no address returned. [fitableId={0}]", fitableId));
        }
        Validation.isTrue(Address.class.isAssignableFrom(result.getClass()),
                () -> new IllegalStateException(StringUtils.format(
                        "Fail to start server: class of returned address is incorrect. [fitableId={0}, class={1}]",
                        fitableId,
                        result.getClass().getName())));
        Address address = ObjectUtils.cast(result);
        // Host, id, formats and environment from the server's result are replaced by this worker's
        // values, while protocol and port come from the result itself.
        address.setHost(this.defaultLocalAddr);
        address.setId(this.defaultWorkerId);
        // Formats must be set before isMatchRegistry runs, because the match intersects exactly
        // these formats with the registry formats.
        address.setFormats(new ArrayList<>(this.serializationService.listSupportedFormats()));
        address.setEnvironment(this.environment);
        this.protocolAddressMapping.put(address.getProtocol(), address);
        log.info("Worker[{}] start server[fitableId: {}] at {}:{} successfully.",
                this.defaultWorkerId,
                fitableId,
                this.defaultLocalAddr,
                address.getPort());

        if (this.isMatchRegistry(address)) {
            this.setRegistryMatchedAddress(address);
        }
    }

    /**
     * 查看当前注册的协议是否会进行注册。
     *
     * @param address 待查看的地址。
     * @return 返回当前注册的协议是否会进行注册。
     */
    private boolean isMatchRegistry(Address address) {
        // Example: with registry protocol 2 and registry formats [1], an address of protocol 2
        // with formats [0, 1] intersects to {1} and matches; an address of protocol 3 fails this
        // first check whatever its formats.
        if (!Objects.equals(address.getProtocol(), this.registryProtocol)) {
            return false;
        }
        Set<Integer> supportedFormats = CollectionUtils.intersect(address.getFormats(), this.registryFormats);
        return !CollectionUtils.isEmpty(supportedFormats);
    }

    /**
     * 设置注册中心匹配序列化格式的地址。
     *
     * @param address 待设置的注册中心被匹配上的地址。
     */
    private void setRegistryMatchedAddress(Address address) {
        // A false result is only logged as a warning; the server stays started and its address
        // stays in the map.
        Boolean setRet = this.setRegistryMatchedAddress.process(address);
        if (setRet) {
            log.info("Set registry matched address: {}.", address);
        } else {
            log.warn("Fail to set registry matched address: {}.", address);
        }
    }
}
