/*
 * Keeps a worker's runtime settings: a string property table guarded by a read-write lock, a set
 * of keys that cannot be changed once given a value, and two address slots that can each be set
 * only once. The constructor stores the configured environment as a read-only property, and
 * getEnvironment reads it back as the value every address is checked against. The address setters
 * drop nulls, require the addresses to agree on one environment that matches the current one, then
 * store them with compare-and-set. The address getters return newly built Address objects rather
 * than the stored instances.
 */
package com.huawei.fitframework.sdk.system.system;

import com.huawei.fit.registry.entity.Address;
import com.huawei.fit.sdk.system.GetEnvironment;
import com.huawei.fit.sdk.system.GetLocalAddresses;
import com.huawei.fit.sdk.system.GetRegistryMatchedAddress;
import com.huawei.fit.sdk.system.GetSystemProperty;
import com.huawei.fit.sdk.system.SetLocalAddresses;
import com.huawei.fit.sdk.system.SetRegistryMatchedAddress;
import com.huawei.fit.sdk.system.SetSystemProperty;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.LockUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link GetRegistryMatchedAddress}、{@link GetLocalAddresses} 提供实现。
 * <p>获取到的系统属性值存放并维护在此类中。</p>
 */
@FitableSuite
@Slf4j
public class Properties {
    /**
     * Serves both as the configuration placeholder for the constructor and as the property key
     * that getEnvironment reads.
     */
    private static final String WORKER_ENVIRONMENT = "worker.environment";

    /**
     * Stays null until setRegistryMatchedAddress succeeds, and is never reset afterwards.
     */
    private final AtomicReference<Address> registryMatchedLocalAddress = new AtomicReference<>();
    /**
     * Stays null until setLocalAddresses succeeds, and then holds the list as it was passed in.
     */
    private final AtomicReference<List<Address>> localAddresses = new AtomicReference<>();
    /**
     * A concurrent set because setSystemProperty adds to it before taking the write lock.
     */
    private final Set<String> readOnlyKeys = ConcurrentHashMap.newKeySet();
    /**
     * A plain HashMap, so it is only read or written while holding the read or write lock.
     */
    private final Map<String, String> properties = new HashMap<>();
    private final ReadWriteLock lock = LockUtils.newReentrantReadWriteLock();

    /**
     * 构造一个 {@link Properties}。
     *
     * @param environment 表示当前环境的 {@link String}。
     */
    public Properties(@Value("${" + WORKER_ENVIRONMENT + "}") String environment) {
        // Rejects a blank environment before anything is stored, so a constructed instance always
        // has a value for this key.
        Validation.notBlank(environment, "No environment. [config=" + WORKER_ENVIRONMENT + "]", new Object[0]);
        log.info("Config {} is {}.", WORKER_ENVIRONMENT, environment);
        // The map is still empty at this point, so setReadOnlyValue stores the value. A later call
        // that sets a different value for this key returns false.
        this.setSystemProperty(WORKER_ENVIRONMENT, environment, true);
    }

    /**
     * 获取系统变量。
     *
     * @param key 表示系统变量的键的 {@link String}。
     * @return 表示系统变量的值的 {@link String}。
     */
    @Fitable(generic = GetSystemProperty.class, id = "3c7d4d61322644568064275e0a88461f")
    public String getSystemProperty(String key) {
        // A blank key gives null without taking the lock, the same result as a key that is absent.
        if (StringUtils.isBlank(key)) {
            return null;
        }
        return LockUtils.synchronize(this.lock.readLock(), (Supplier<String>) () -> this.properties.get(key));
    }

    /**
     * 设置系统变量。
     *
     * @param key      表示系统变量的键的 {@link String}。
     * @param value    表示系统变量的值的 {@link String}。
     * @param readonly 表示是否为只读系统变量。
     * @return 表示是否设置成功的 {@code boolean} 值。
     */
    @Fitable(generic = SetSystemProperty.class, id = "209a2812213b4669abd6ebded611904b")
    public Boolean setSystemProperty(String key, String value, Boolean readonly) {
        if (StringUtils.isBlank(key)) {
            log.warn("Fail to set system property: no key.");
            return false;
        }
        // A null readonly flag is treated as false.
        boolean isReadOnly = ObjectUtils.nullIf(readonly, false);
        // The mark is added before the write lock is taken and is never removed. For example,
        // set("a","1",false) stores "1". A later set("a","2",true) marks "a" read-only, finds "1"
        // already stored, and returns false.
        if (isReadOnly) {
            this.readOnlyKeys.add(key);
            log.info("Add read-only key successfully. [key={}]", key);
        }
        // The read-only check and the put run under the write lock together, so two writers cannot
        // both decide that the key is free.
        return LockUtils.synchronize(this.lock.writeLock(), (BooleanSupplier) () -> {
            if (this.readOnlyKeys.contains(key)) {
                return this.setReadOnlyValue(key, value);
            } else {
                this.properties.put(key, value);
                return true;
            }
        });
    }

    /**
     * 获取当前服务的所有本地服务地址。
     *
     * @return 表示获取到的服务地址列表的 {@link List}{@code <}{@link Address}{@code >}。
     */
    @Fitable(generic = GetLocalAddresses.class, id = "c6b45273f3cb4be383f07a996872bb44")
    public List<Address> getLocalAddresses() {
        // Before the first successful setLocalAddresses call, an empty list is returned instead of
        // null.
        if (this.localAddresses.get() == null) {
            return Collections.emptyList();
        }
        // Each element is rebuilt through cloneAddress, and cloneAddress turns null elements into
        // empty Optionals, which are dropped here.
        return this.localAddresses.get()
                .stream()
                .map(this::cloneAddress)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * 设置当前服务的所有本地服务地址。
     *
     * @param addresses 表示服务地址列表的 {@link List}{@code <}{@link Address}{@code >}。
     * @return 表示是否设置成功的 {@code boolean} 值。
     */
    @Fitable(generic = SetLocalAddresses.class, id = "93c0558acc5945528db8ad38964dd59e")
    public Boolean setLocalAddresses(List<Address> addresses) {
        boolean ret = this.checkAddresses(addresses);
        if (!ret) {
            log.info("Fail to set local addresses: check addresses failed.");
            return false;
        }
        // Only the first call that passes the checks is stored. Every later call returns false,
        // even if it passes identical addresses.
        ret = this.localAddresses.compareAndSet(null, addresses);
        if (!ret) {
            log.warn("Fail to set local addresses: local addresses have already been set. [localAddresses={}, "
                    + "toSetAddresses={}]", this.localAddresses.get(), addresses);
            return false;
        }
        return true;
    }

    /**
     * 从内存中获取当前和本地服务匹配的服务地址。
     *
     * @return 表示当前匹配服务地址的 {@link Address}。
     */
    @Fitable(generic = GetRegistryMatchedAddress.class, id = "cd61b40b47db4f349ec13f27375a9d84")
    public Address getRegistryMatchedAddress() {
        // Returns null if no address has been stored yet, and otherwise a new copy.
        return cloneAddress(this.registryMatchedLocalAddress.get()).orElse(null);
    }

    /**
     * 将当前和本地服务匹配的服务地址保存到内存中。
     *
     * @param address 表示当前匹配服务地址的 {@link Address}。
     * @return 表示是否设置成功的 {@code boolean} 值。
     */
    @Fitable(generic = SetRegistryMatchedAddress.class, id = "5689f4242c304a02b4027bab2acf5d69")
    public Boolean setRegistryMatchedAddress(Address address) {
        boolean ret = this.checkAddress(address);
        if (!ret) {
            log.info("Fail to set registry matched address: check address failed.");
            return false;
        }
        // Write-once, like the local address list. A second valid address is rejected and the
        // first one stays in place.
        ret = this.registryMatchedLocalAddress.compareAndSet(null, address);
        if (!ret) {
            log.warn("Fail to set registry matched address: registry matched address has already been set. "
                            + "[registryMatchedAddress={}, toSetAddress={}]", this.registryMatchedLocalAddress.get(),
                    address);
            return false;
        }
        return true;
    }

    /**
     * 获取当前环境。
     *
     * @return 表示当前环境的 {@link String}。
     */
    @Fitable(generic = GetEnvironment.class, id = "97d753edc29c45259895005608c0cb3f")
    public String getEnvironment() {
        // Goes through getSystemProperty, so the read happens under the read lock.
        return this.getSystemProperty(WORKER_ENVIRONMENT);
    }

    private boolean checkAddresses(List<Address> addresses) {
        // Null entries are removed before validation. A list such as [null] therefore fails as
        // having no addresses.
        List<Address> actualAddresses = addresses.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(actualAddresses)) {
            log.warn("Check addresses: no addresses.");
            return false;
        }
        return this.checkAddressesEnvironment(actualAddresses);
    }

    private boolean checkAddress(Address address) {
        if (address == null) {
            log.warn("Check address: no address.");
            return false;
        }
        return this.checkAddressesEnvironment(Collections.singletonList(address));
    }

    /**
     * Both the single-address setter and the list setter validate through this method, so both
     * apply the same environment rules.
     */
    private boolean checkAddressesEnvironment(List<Address> addresses) {
        if (!this.hasTheSameEnvironment(addresses)) {
            log.warn("Check addresses environment: addresses have different environment. [addresses={}]", addresses);
            return false;
        }

        // Only the first address is compared with the current environment, because the previous
        // check allows at most one distinct non-blank environment. For example, with a current
        // environment of "prod" and addresses with a blank environment and "prod", the first check
        // passes but this one fails, because the first address's environment is blank.
        if (this.getEnvironment() != null && !this.hasTheSameEnvironmentWithCurrent(addresses.get(0))) {
            log.warn("Check addresses environment: address environment is different with current. "
                    + "[currentEnvironment={}, addressEnvironment={}]", this.getEnvironment(),
                    addresses.get(0).getEnvironment());
            return false;
        }

        return true;
    }

    private boolean hasTheSameEnvironment(List<Address> addresses) {
        // Blank environments are not counted. A list whose environments are all blank counts 0 and
        // passes.
        long environmentNum = addresses.stream()
                .filter(Objects::nonNull)
                .map(Address::getEnvironment)
                .filter(StringUtils::isNotBlank)
                .distinct()
                .count();
        return environmentNum <= 1;
    }

    private boolean hasTheSameEnvironmentWithCurrent(Address address) {
        // Uses an exact, null-tolerant string comparison, so a null environment only matches
        // another null.
        return Objects.equals(this.getEnvironment(), address.getEnvironment());
    }

    /**
     * Returns empty for null, so callers can filter missing entries out of a stream or fall back
     * to null.
     */
    private Optional<Address> cloneAddress(Address address) {
        if (address == null) {
            return Optional.empty();
        }
        // Builds a new Address field by field, so a caller that modifies the returned object does
        // not change the stored one.
        return Optional.of(Address.builder()
                .host(address.getHost())
                .port(address.getPort())
                .id(address.getId())
                .protocol(address.getProtocol())
                .formats(address.getFormats())
                .environment(address.getEnvironment())
                .build());
    }

    /**
     * Runs only inside the write lock in setSystemProperty. An absent key is stored and returns
     * true. An equal value leaves the map unchanged and returns true. A different value keeps the
     * old value and returns false.
     */
    private boolean setReadOnlyValue(String key, String value) {
        if (!this.properties.containsKey(key)) {
            this.properties.put(key, value);
            log.info("Init read-only property to {}. [key={}]", value, key);
            return true;
        }
        String originValue = this.properties.get(key);
        if (Objects.equals(originValue, value)) {
            log.debug("Ignore setting read-only property to {}, because it has already been set to this value. "
                    + "[key={}]", value, key);
            return true;
        } else {
            log.warn("Fail to set read-only property to {}, because it has already been set to {}. [key={}]", value,
                    originValue, key);
            return false;
        }
    }
}
