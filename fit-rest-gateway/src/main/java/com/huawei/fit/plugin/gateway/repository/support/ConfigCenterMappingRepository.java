/*
 * Keeps the REST mappings that come from the config center. The constructor registers notify as
 * the consumer for the config group. onApplicationStarted subscribes to the config path and
 * downloads its current contents, and both paths end in notify. notify builds a new map from each
 * genericable id to a MappingTree and swaps it in as one reference, so get always sees either the
 * old set or the new set. get asks each tree in turn and returns the first match.
 */
package com.huawei.fit.plugin.gateway.repository.support;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fit.plugin.gateway.repository.MappingTree;
import com.huawei.fit.plugin.gateway.repository.RestMappingLoader;
import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.configcenter.ConfigCenterClient;
import com.huawei.fitframework.configcenter.ConfigCenterListener;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.runtime.ApplicationStartedObserver;
import com.huawei.fitframework.runtime.PluginBrief;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

/**
 * 配置中心REST映射仓库。<br/>
 * The REST mapping repository with Config Center.
 */
@Slf4j
@Fitable
@Alias("mapping-repository.config-center")
public class ConfigCenterMappingRepository implements MappingRepository, ApplicationStartedObserver {
    /**
     * The anchors make find() match the whole key, so only a key of exactly 32 letters or digits
     * followed by ".rest-configs" yields an id (group 1). A key such as "x.rest-configs" yields
     * null.
     */
    private static final Pattern PATTERN = Pattern.compile("^([A-Za-z0-9]{32})\\.rest-configs$");
    private static final String REST_CONFIG_GROUP = "gateway:rest-config";
    private static final String CONFIG_PATH = "fit.public.rest-configs";

    private final RestMappingLoader loader;
    private final ConfigCenterClient client;

    /**
     * Starts as an empty map, so get returns empty until the first notification. After that,
     * notify replaces the map as a whole and never changes a published one, and volatile makes
     * each new map visible to callers of get.
     */
    private volatile Map<String, MappingTree> genericableIdMappingTreeMappings;

    public ConfigCenterMappingRepository(@Fit(alias = "rest-config.loader.json") RestMappingLoader loader,
            @Fit ConfigCenterClient client, @Fit ConfigCenterListener listener) {
        this.loader = loader;
        this.client = client;
        // The consumer is registered here, before onApplicationStarted subscribes, so updates
        // pushed for the group can reach notify.
        listener.addSubscriptionGroupConsumer(REST_CONFIG_GROUP, this::notify);
        this.genericableIdMappingTreeMappings = new ConcurrentHashMap<>();
    }

    @Override
    public void onApplicationStarted(List<PluginBrief> plugins) {
        this.client.subscribe(REST_CONFIG_GROUP, CONFIG_PATH);
        // The initial download goes through the same notify path as later pushes, so it fills the
        // repository without waiting for a change.
        this.client.download(CONFIG_PATH, this::notify);
    }

    /**
     * Each call replaces every mapping with what configsMap holds. Ids missing from configsMap
     * stop being served, and keys that do not match PATTERN are ignored.
     */
    private void notify(String configPath, Map<String, String> configsMap) {
        Map<String, MappingTree> map = new HashMap<>();
        configsMap.forEach((key, value) -> {
            String genericableId = getGenericableId(key);
            if (genericableId == null) {
                return;
            }
            map.put(genericableId, toMappingTree(value));
        });
        this.genericableIdMappingTreeMappings = map;
    }

    private String getGenericableId(String configKey) {
        Matcher matcher = PATTERN.matcher(configKey);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    @Override
    public Optional<RestMapping> get(String requestUri, HttpMethod httpMethod) {
        // HashMap iteration order is not defined, so if trees for different ids share a URI and
        // method, which mapping is returned is not fixed.
        for (MappingTree mappingTree : this.genericableIdMappingTreeMappings.values()) {
            Optional<RestMapping> restMapping = mappingTree.query(requestUri, httpMethod);
            if (restMapping.isPresent()) {
                return restMapping;
            }
        }
        return Optional.empty();
    }

    private MappingTree toMappingTree(String restMappingConfig) {
        MappingTree mappingTree = new MappingTree();
        // A null or blank value still produces an empty tree, stored under its id. It matches
        // nothing.
        Optional.ofNullable(restMappingConfig)
                .filter(StringUtils::isNotBlank)
                .map(this::deserialize)
                .ifPresent(restConfigs -> restConfigs.forEach(mappingTree::insert));
        return mappingTree;
    }

    /**
     * On a parse failure the id gets an empty list and so an empty tree, and the other ids in the
     * same notification still load.
     */
    private List<RestMapping> deserialize(String json) {
        try {
            return this.loader.load(json);
        } catch (IOException e) {
            log.warn("Fail to deserialize rest configs, skip. [reason={}]", e.getMessage());
            log.debug("Fail to deserialize rest configs, skip.", e);
            return Collections.emptyList();
        }
    }
}
