package com.huawei.fitframework.conf.config.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.conf.config.ConfigService;
import com.huawei.fitframework.configcenter.ConfigCenterClient;
import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

/**
 * {@link ConfigService} 的默认实现
 */
@Fitable
@Slf4j
public class DefaultConfigCenterObserver extends AbstractConfigObserver implements ConfigService {
    /**
     * 缓存配置路径与{@link ConfigKeyMapping}的映射关系
     */
    private final Map<String, ConfigKeyMapping> pathCache = new ConcurrentHashMap<>();
    /**
     * 缓存配置路径与{@link ObserverMapping}的映射关系
     */
    private final Map<String, ObserverMapping> observerCache = new ConcurrentHashMap<>();
    private final ConfigCenterClient configCenterClient;

    /**
     * 默认配置观察者的构造器
     *
     * @param configSubject 表示配置监听器的 {@link ConfigCenterListener}。
     * @param configCenterClient 表示配置中心的客户端操作的 {@link ConfigCenterClient}。
     */
    public DefaultConfigCenterObserver(ConfigCenterListener configSubject,
            ConfigCenterClient configCenterClient) {
        // The superclass registers this object with the listener before configCenterClient is
        // assigned.
        super(configSubject);
        this.configCenterClient = configCenterClient;
    }

    /**
     * 获取观察到的配置文件路径列表。
     *
     * @return 表示配置文件路径列表的 {@link List}{@code <}{@link String}{@code >}。
     */
    @Override
    public List<String> getConfigPaths() {
        // Returns a snapshot of the cached paths and of the paths with observers, so a path that had
        // no values when its observer was added is still subscribed.
        Set<String> paths = new LinkedHashSet<>(this.pathCache.keySet());
        paths.addAll(this.observerCache.keySet());
        return Collections.unmodifiableList(new ArrayList<>(paths));
    }

    /**
     * 判断配置文件路径非空。
     *
     * @param configPath 表示待观察的配置文件路径的 {@link String}。
     * @return 若配置文件路径非空则返回 {@code true}，否则返回 {@code false}。
     */
    @Override
    public boolean acceptable(String configPath) {
        // Every non-blank path is accepted, so this observer receives all changes the listener
        // dispatches.
        return StringUtils.isNotBlank(configPath);
    }

    /**
     * 合并已观察到所有配置和新观察到的配置，并通知已有的观察者。
     *
     * @param configPath 表示观察到的配置文件的路径的 {@link String}。
     * @param properties 表示观察到的属性 Map 的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    @Override
    public void accept(String configPath, Map<String, String> properties) {
        // An empty map is ignored, so cached values and observers stay as they were.
        if (StringUtils.isBlank(configPath) || MapUtils.isEmpty(properties)) {
            return;
        }

        // Merging adds and overwrites keys but never removes them. For example, cached {a=1, b=2}
        // merged with {a=3} gives {a=3, b=2}.
        this.pathCache.compute(configPath, (key, mapping) -> this.merge(mapping, properties));
        // Only observers of keys present in the incoming map are called.
        this.notifyObservers(configPath, properties);
    }

    /**
     * 获取指定配置路径下，特定配置键的配置项的配置值。
     *
     * @param path 表示配置路径的 {@link String}。
     * @param key 表示配置键的 {@link String}。
     * @return 表示配置项的配置值的 {@link Object}。
     */
    @Override
    public Object getConfig(String path, String key) {
        if (StringUtils.isBlank(path) || StringUtils.isBlank(key)) {
            return null;
        }

        ConfigKeyMapping keyMapping = this.pathCache.get(path);
        // An uncached path and a cached path lacking the key both lead to a download, because map
        // turns a null value into an empty Optional.
        return Optional.ofNullable(keyMapping)
                .map(mapping -> mapping.get(key))
                .orElseGet(() -> this.load(path, key));
    }

    /**
     * 为配置中心添加观察者。
     *
     * @param configPath 表示配置路径的 {@link String}。
     * @param configKey 表示配置项键的 {@link String}。
     * @param observer 表示观察者的 {@link Consumer}。
     */
    @Override
    public void addObserver(String configPath, String configKey, Consumer<Object> observer) {
        if (StringUtils.isBlank(configPath) || StringUtils.isBlank(configKey) || observer == null) {
            return;
        }

        // Observers are grouped by path and then by key. Adding the same observer twice makes it
        // run twice.
        ObserverMapping observerMapping = this.observerCache.computeIfAbsent(configPath,
                key -> new ObserverMapping());
        observerMapping.addObserver(configKey, observer);
    }

    private Object load(String configPath, String configKey) {
        // A failed download gives an empty map, so null is returned and nothing is cached. The
        // next lookup downloads again.
        Map<String, String> configsMap = this.configCenterClient.download(configPath);
        if (MapUtils.isEmpty(configsMap)) {
            return null;
        }

        // Loading fills the cache but notifies no observers.
        this.pathCache.compute(configPath, (key, mapping) -> this.merge(mapping, configsMap));
        return this.pathCache.get(configPath).get(configKey);
    }

    private void notifyObservers(String configPath, Map<String, String> configsMap) {
        ObserverMapping mapping = this.observerCache.get(configPath);
        if (mapping == null) {
            return;
        }
        // Keys without observers get an empty list, so they are skipped.
        configsMap.forEach((key, value) -> mapping.getObservers(key).forEach(observer -> observer.accept(value)));

    }

    private ConfigKeyMapping merge(ConfigKeyMapping configKeyMapping, Map<String, String> configsMap) {
        // The first values received for a path create its mapping.
        ConfigKeyMapping mapping = Optional.ofNullable(configKeyMapping).orElseGet(ConfigKeyMapping::new);
        configsMap.forEach(mapping::putMapping);
        return mapping;
    }

    /**
     * 借助{@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}数据结构表示缓存的配置项
     */
    static class ConfigKeyMapping {
        private final Map<String, Object> configKeyValueMap = new HashMap<>();

        public ConfigKeyMapping() {
        }

        /**
         * 建立配置键到配置值的缓存
         *
         * @param key 表示待设置的配置键的 {@link String}。
         * @param value 表示待设置的配置键值的 {@link String}。
         */
        public void putMapping(String key, Object value) {
            this.configKeyValueMap.put(key, value);
        }

        /**
         * 获取指定的配置键对应的配置值
         *
         * @param key 表示待查询的配置键的 {@link String}。
         * @return 表示获取的配置值的 {@link Object}。
         */
        public Object get(String key) {
            return this.configKeyValueMap.get(key);
        }
    }

    /**
     * 借助{@link Map}{@code <}{@link String}{@code , }{@link List}{@code <}{@link Consumer}{@code <}{@link Object}{@code
     * >}{@code >}数据结构表示缓存的配置项的观察者
     */
    private static class ObserverMapping {
        private final Map<String, List<Consumer<Object>>> configKeyObserverListMap = new ConcurrentHashMap<>();

        public ObserverMapping() {
        }

        /**
         * 为指定的配置键添加观察者
         *
         * @param configKey 表示配置键的 {@link String}。
         * @param observer 表示要添加的配置键的观察者的 {@link Consumer}。
         */
        public void addObserver(String configKey, Consumer<Object> observer) {
            List<Consumer<Object>> observerList = this.configKeyObserverListMap.computeIfAbsent(configKey,
                    key -> new CopyOnWriteArrayList<>());
            observerList.add(observer);
        }

        /**
         * 获取指定配置键的所有观察者
         *
         * @param configKey 表示配置键的 {@link String}。
         * @return 表示观察者列表的 {@link List}{@code <}{@link Consumer}{@code <}{@link Object}{@code >}{@code >}。
         */
        public List<Consumer<Object>> getObservers(String configKey) {
            return Optional.ofNullable(this.configKeyObserverListMap.get(configKey)).orElseGet(ArrayList::new);
        }
    }
}
