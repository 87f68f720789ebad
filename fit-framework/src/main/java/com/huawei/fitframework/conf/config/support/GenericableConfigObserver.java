/*
 * Maps config-center entries for genericables onto the broker's genericable configuration. It
 * advertises one path per genericable the proxy factory lists, skipping those tagged readOnly,
 * formed as the fixed prefix plus the id. When values arrive for a path, it extracts the
 * 32-hex-digit id, checks the readOnly tag again, converts the string pairs and hands them to the
 * configuration loader in REPLACE mode. Each readOnly check reads the loader's current
 * configuration afresh.
 */
package com.huawei.fitframework.conf.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.PropertiesUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 配置中心观察者的泛服务实现。
 */
@Fitable
@Slf4j
public class GenericableConfigObserver extends AbstractConfigObserver {
    /**
     * 泛服务路径前缀。
     */
    public static final String GENERICABLES_PREFIX = "fit.public.genericables.";

    /**
     * 泛服务路径规则表达式。
     */
    public static final Pattern GENERICABLE_CONFIG_PATTERN =
            Pattern.compile("fit\\.public\\.genericables\\.([0-9a-fA-F]{32})");

    /**
     * Index of the capture group in GENERICABLE_CONFIG_PATTERN that holds the id.
     */
    private static final int GENERICABLE_ID_INDEX = 1;

    private final ProxyFactory factory;

    private final ConfigurationLoader configurationLoader;

    /**
     * 构造泛服务配置中心观察者。
     *
     * @param proxyFactory 表示代理工厂的 {@link ProxyFactory}。
     * @param configurationLoader 表示泛服务配置工厂的 {@link ConfigurationLoader}。
     * @param configSubject 表示配置中心监听器的 {@link ConfigCenterListener}。
     */
    public GenericableConfigObserver(ProxyFactory proxyFactory, ConfigurationLoader configurationLoader,
            ConfigCenterListener configSubject) {
        super(configSubject);
        this.factory = proxyFactory;
        this.configurationLoader = configurationLoader;
    }

    /**
     * 获取泛服务配置地址列表。
     *
     * @return 表示地址列表的 {@link List}{@code <}{@link String}{@code >}。
     */
    @Override
    public List<String> getConfigPaths() {
        // Read-only genericables get no path, so this observer never asks for them at startup; an
        // id X becomes the path fit.public.genericables.X.
        return this.factory.listGenericableIds()
                .stream()
                .filter(genericableId -> !this.isGenericableReadOnly(genericableId))
                .map(genericableId -> GENERICABLES_PREFIX + genericableId)
                .collect(Collectors.toList());
    }

    /**
     * 判别泛服务路径是否合规。
     *
     * @param configPath 表示待校验的配置项路径的 {@link String}。
     * @return 表示校验结果的 {@code boolean} 取值。
     */
    @Override
    public boolean acceptable(String configPath) {
        // matches requires the whole path to fit, so a path with extra text after the 32 hex
        // digits, or with only 31 digits, is rejected.
        return StringUtils.isNotBlank(configPath) && this.isGenericablePath(configPath);
    }

    private boolean isGenericablePath(String configPath) {
        Matcher matcher = GENERICABLE_CONFIG_PATTERN.matcher(configPath);
        return matcher.matches();
    }

    /**
     * 修改服务配置。
     *
     * @param configPath 表示待接受的配置项路径的 {@link String}。
     * @param properties 表示待修改的属性集的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    @Override
    public void accept(String configPath, Map<String, String> properties) {
        // A blank or non-matching path fails validation and throws here; in onPropertiesChanged,
        // acceptable screens paths before this is reached.
        String genericableId = this.getGenericableId(configPath);
        // An empty map, such as the one a failed download yields, stops here with a warning and
        // leaves the configuration unchanged.
        if (StringUtils.isBlank(genericableId) || MapUtils.isEmpty(properties)) {
            log.warn("Received genericable configuration, but no values. [genericableId={}]", genericableId);
            return;
        }

        // Checked again because the tag is read from the current configuration, which may differ
        // from when the paths were listed.
        if (this.isGenericableReadOnly(genericableId)) {
            log.warn(
                    "Received genericable configuration, but it is read only, skip to change values. [genericableId={}, values={}]",
                    genericableId,
                    properties);
            return;
        }

        log.info("Received genericable configuration, prepare to change it. [genericableId={}, values={}]",
                genericableId,
                properties);
        // The converted values are applied to this one genericable with ConfigureMode.REPLACE.
        this.configurationLoader.configure(BrokerConfigurationConfigurator.genericable(genericableId,
                        this.convert(properties)),
                ConfigureMode.REPLACE);
    }

    /**
     * 判别泛服务是否只读。
     *
     * @param genericableId 表示待校验的泛服务标识的 {@link String}。
     * @return 表示校验结果的 {@code boolean} 取值。
     */
    private boolean isGenericableReadOnly(String genericableId) {
        // Unknown genericables and those without the tag count as writable; the tag must equal
        // readOnly exactly, case included.
        return this.configurationLoader.load()
                .genericable(genericableId)
                .map(GenericableConfiguration::tags)
                .map(tags -> tags.stream().anyMatch(tag -> Objects.equals(tag, "readOnly")))
                .orElse(false);
    }

    private String getGenericableId(String configPath) {
        Validation.notBlank(configPath, "No config path.");
        Matcher matcher = GENERICABLE_CONFIG_PATTERN.matcher(configPath);
        Validation.isTrue(matcher.matches(),
                "Config path is not match genericable config. [path={0}]",
                configPath);
        // group can be read only after matches returned true, which the validation above ensures.
        return matcher.group(GENERICABLE_ID_INDEX);
    }

    private Map<String, Object> convert(Map<String, String> input) {
        // Properties is filled with the string pairs so PropertiesUtils can turn them into the
        // Map<String, Object> that the configurator takes.
        Properties properties = new Properties();
        input.forEach(properties::setProperty);
        return PropertiesUtils.mapFrom(properties);
    }
}
