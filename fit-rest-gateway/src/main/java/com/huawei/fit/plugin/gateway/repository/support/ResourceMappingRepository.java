/*
 * Builds a route table of REST mappings from each plugin's rest-mapping.yml and answers lookups by
 * request URI and HTTP method. When construction completes, postConstruct scans every plugin
 * directory, gathers all mappings into one list, rejects duplicates and inserts them into the
 * shared MappingTree. onPluginStarted repeats the same steps for a single newly started plugin. A
 * plugin's mappings come from the file in its conf directory when that file exists, otherwise from
 * the first jar in its lib directory that yields a non-empty list. get only delegates to the tree.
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
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.runtime.PluginBrief;
import com.huawei.fitframework.runtime.PluginStartedObserver;
import com.huawei.fitframework.runtime.SystemDirectories;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

/**
 * 表示基于静态文件的路由表。
 */
@Fitable
@Alias(value = "mapping-repository.embedded")
public class ResourceMappingRepository implements MappingRepository, PluginStartedObserver {
    /**
     * Name looked up both in a plugin's conf directory and as an entry at the root of each of its
     * jars.
     */
    private static final String REST_MAPPING_YML = "rest-mapping.yml";

    /**
     * Shared state: written by postConstruct and onPluginStarted through insert, read by get
     * through query.
     */
    private final MappingTree mappingTree = new MappingTree();
    private final RestMappingLoader loader;

    public ResourceMappingRepository(@Fit(alias = "rest-config.loader.yaml") RestMappingLoader loader) {
        this.loader = loader;
    }

    @PostConstruct
    public void postConstruct() {
        // Mappings from all plugins are collected before anything is inserted, so a duplicate
        // across plugins aborts startup with the tree still empty.
        List<RestMapping> restMappings = SystemDirectories.allPlugins()
                .stream()
                .filter(Objects::nonNull)
                .map(this::getSinglePluginConfig)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());

        // Duplicates are decided by RestMapping equality, and the error reports the uri and
        // method.
        this.checkDuplicated(restMappings);
        restMappings.forEach(this.mappingTree::insert);
    }

    @Override
    public Optional<RestMapping> get(String requestUri, HttpMethod httpMethod) {
        return this.mappingTree.query(requestUri, httpMethod);
    }

    private List<RestMapping> getSinglePluginConfig(SystemDirectories.Plugin plugin) {
        // A regular file in conf takes precedence, and the jars are not examined at all in that
        // case.
        File restMappingConfig = plugin.conf().toPath().resolve(REST_MAPPING_YML).toFile();
        if (restMappingConfig.isFile()) {
            try {
                return this.loader.load(restMappingConfig);
            } catch (IOException ex) {
                throw new IllegalStateException(StringUtils.format("Failed to load REST mappings from file. [path={0}]",
                        FileUtils.path(restMappingConfig)));
            }
        }
        // listFiles returns null when lib is not a directory or cannot be read, which yields no
        // mappings.
        File[] libs = plugin.lib().listFiles();
        if (libs == null) {
            return Collections.emptyList();
        }
        // The stream is sequential and lazy, so jars after the first one with a non-empty result
        // are never opened; a jar without the entry, or whose entry yields an empty list, is
        // skipped.
        return Stream.of(libs)
                .filter(Objects::nonNull)
                .filter(File::isFile)
                .filter(FileUtils::isJar).map(this::getSinglePluginConfigFromResource)
                .filter(mappings -> !mappings.isEmpty())
                .findFirst()
                .orElseGet(Collections::emptyList);
    }

    private List<RestMapping> getSinglePluginConfigFromResource(File lib) {
        // Both the jar and the entry stream are closed by try-with-resources even when loading
        // fails.
        try (JarFile jar = new JarFile(lib)) {
            JarEntry jarEntry = jar.getJarEntry(REST_MAPPING_YML);
            if (jarEntry == null) {
                return Collections.emptyList();
            }
            try (InputStream in = jar.getInputStream(jarEntry)) {
                return this.loader.load(in);
            }
        } catch (IOException ex) {
            throw new IllegalStateException(StringUtils.format("Fail to parse rest-mapping from Jar. [file={0}]",
                    lib.getName()), ex);
        }
    }

    /**
     * Throws on the first element already seen; for example, in [A, B, A2] where A2 equals A, the
     * exception names A2 when the third element is reached.
     */
    private void checkDuplicated(List<RestMapping> allMappings) {
        Set<RestMapping> set = new HashSet<>();
        for (RestMapping singleMapping : allMappings) {
            if (set.contains(singleMapping)) {
                throw new IllegalStateException(StringUtils.format("Rest mapping is duplicated. "
                                + "[DuplicatedMapping: uri={0}, method={1}]",
                        singleMapping.getUri(),
                        singleMapping.getMethod().name()));
            }
            set.add(singleMapping);
        }
    }

    @Override
    public void onPluginStarted(PluginBrief plugin) {
        // Only this plugin's own mappings are compared with each other here before being inserted.
        SystemDirectories.Plugin pluginDirectory = SystemDirectories.getPlugin(plugin.getFile());
        List<RestMapping> restMappings = this.getSinglePluginConfig(pluginDirectory);
        this.checkDuplicated(restMappings);
        restMappings.forEach(this.mappingTree::insert);
    }
}
