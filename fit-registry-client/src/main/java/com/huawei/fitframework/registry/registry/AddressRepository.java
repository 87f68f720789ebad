/*
 * Builds one registry center address from configuration values when the suite is created and
 * serves it to callers. The constructor validates the configured host, port, protocol, formats and
 * environment and freezes them into an immutable field. The fitable method then returns that same
 * single address on every call.
 */
package com.huawei.fitframework.registry.registry;

import com.huawei.fit.registry.GetRegistryAddresses;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示注册中心地址的接口实现。
 */
@FitableSuite
@Slf4j
public class AddressRepository {
    /**
     * Set once in the constructor and only read afterwards, so every call returns the same
     * address.
     */
    private final Address registryAddress;

    /**
     * 使用注册中心的地址信息来初始化 {@link AddressRepository} 的新实例。
     *
     * @param host 表示注册中心的 IP 或者域名的字符串。
     * @param port 表示注册中心端口的整数。
     * @param protocol 表示注册中心所使用协议的整数。
     * @param formats 表示注册中心所支持序列化格式的列表：
     * <p>编码格式：{@code 0}，表示 JSON 格式。</p>
     * <p>编码格式：{@code 1}，表示 ProtoBuffer 格式。</p>
     * <p>编码格式：{@code 2}，表示 JavaBinary 格式。</p>
     * @param environment 表示环境信息的字符串。
     */
    public AddressRepository(@Value("${matata.registry.host}") String host,
            @Value("${matata.registry.port}") Integer port, @Value("${matata.registry.protocol}") Integer protocol,
            @Value("${matata.registry.formats}") List<Integer> formats,
            @Value("${worker.environment}") String environment) {
        // The environment value is checked but not stored in a separate variable, and it is still
        // copied into the address below.
        Validation.notBlank(environment, "No environment. [config=worker.environment]");
        log.info("Config worker.environment is {}.", environment);
        String actualHost = Validation.notBlank(host, "No registry host.");
        // The returned Integer is unboxed into an int, so port and protocol must be checked for
        // null first.
        int actualPort = Validation.notNull(port, "No registry port");
        int actualProtocol = Validation.notNull(protocol, "No registry protocol");
        List<Integer> actualFormats = Validation.notNull(formats, "No registry formats");
        // The host doubles as the address id. Null entries are filtered out of the formats, so a
        // configured list of [0, null, 1] becomes [0, 1].
        this.registryAddress = Address.builder()
                .id(actualHost)
                .host(actualHost)
                .port(actualPort)
                .protocol(actualProtocol)
                .formats(actualFormats.stream()
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()))
                .environment(environment)
                .build();
        log.info("Registry address is {}.", this.registryAddress);
    }

    /**
     * 获取本地所有可用的注册中心列表。
     *
     * @return 表示注册中心列表的 {@link List}{@code <}{@link Address}{@code >}。
     */
    @Fitable(generic = GetRegistryAddresses.class, id = "eb76db86dde24d36bf492a40ee289033")
    public List<Address> getRegistryAddresses() {
        log.debug("Registry addresses is [{}].", this.registryAddress);
        // The result always holds exactly one element, the address built at construction.
        return Collections.singletonList(this.registryAddress);
    }
}
