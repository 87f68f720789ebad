/*
 * Serves REST mappings from files in the configured directory whose names end with the configured
 * extension. initialize loads them once, then schedules refresh on a single-thread executor at the
 * configured interval. Each pass first drops files that are gone, then digests each matching file
 * and rebuilds its tree only if the file is new or its digest changed. A file is a JSON object
 * whose values are JSON texts, each passed to the loader. get asks the per-file trees and returns
 * the first match.
 */
package com.huawei.fit.plugin.gateway.repository.support;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fit.plugin.gateway.repository.MappingTree;
import com.huawei.fit.plugin.gateway.repository.RepoConfig;
import com.huawei.fit.plugin.gateway.repository.RestMappingLoader;
import com.huawei.fit.plugin.gateway.utils.ValueUtils;
import com.huawei.fitframework.annotation.Alias;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.serialization.SerializationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

/**
 * 本地文件映射仓库。<br>
 * The mapping repository with local file.
 */
@Slf4j
@Fitable
@Alias("mapping-repository.local-file")
public class LocalMappingRepository implements MappingRepository {
    /**
     * A runtime description of Map<String, Object> that tells the serializer the target type,
     * which erasure would otherwise hide. The owner is null because Map is not a nested type.
     */
    private static final ParameterizedType VALUES_TYPE = new ParameterizedType() {
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {String.class, Object.class};
        }

        @Override
        public Type getRawType() {
            return Map.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    };

    private final JsonSerializer serializer;
    private final RestMappingLoader loader;
    private final RepoConfig conf;
    /**
     * Holds the digest of each file as last loaded. A plain HashMap is enough because loadMappings
     * calls never overlap: the initial load finishes before scheduling, and the executor has a
     * single thread.
     */
    private final Map<File, String> signatures;

    /**
     * Maps each file to a tree of its own mappings. A reload replaces the file's tree, so mappings
     * removed from the file are no longer served.
     */
    private final Map<File, MappingTree> mappings = new ConcurrentHashMap<>();
    /**
     * The single thread keeps refreshes sequential. A run that overruns the interval delays the
     * next one instead of running in parallel.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * 创建文件映射仓库的实例。<br>
     * Creates an instance of local file repo.
     *
     * @param serializer 表示JSON解析器的 {@link JsonSerializer}。<br>
     *                   The serializer for JSON as an {@link JsonSerializer}.
     * @param loader 表示REST映射加载器的 {@link RestMappingLoader}。<br>
     *               The loader for REST mapping as a {@link RestMappingLoader}.
     * @param conf 表示仓库配置的 {@link RepoConfig}。<br>
     *             The configuration for repo as a {@link RepoConfig}.
     */
    public LocalMappingRepository(@Fit JsonSerializer serializer,
            @Fit(alias = "rest-config.loader.json") RestMappingLoader loader, @Fit RepoConfig conf) {
        this.serializer = Validation.notNull(serializer, "The JSON serializer cannot be null.");
        this.loader = Validation.notNull(loader, "The REST mapping loader cannot be null.");
        this.conf = Validation.notNull(conf, "The configuration for repo cannot be null.");
        this.signatures = new HashMap<>();
    }

    @PostConstruct
    public void initialize() {
        // The first load runs on the calling thread, so mappings are available once initialization
        // returns, and any exception it throws propagates. The interval is both the initial delay
        // and the period. With 5, refreshes run 5 s after startup and then every 5 s.
        this.loadMappings();
        this.executor.scheduleAtFixedRate(this::refresh,
                this.conf.refresh().interval(),
                this.conf.refresh().interval(),
                TimeUnit.SECONDS);
    }

    /**
     * Every exception is caught here because an exception escaping a scheduleAtFixedRate task
     * would cancel all later runs.
     */
    private void refresh() {
        try {
            this.loadMappings();
        } catch (Exception e) {
            log.error("Fail to refresh rest-mappings. [error={}]", e.getMessage());
            log.debug(ExceptionUtils.getReason(e), e);
        }
    }

    private void loadMappings() {
        // A file that is gone no longer serves its mappings, and is loaded again if it comes back.
        this.mappings.keySet().removeIf(file -> !file.isFile());
        this.signatures.keySet().removeIf(file -> !file.isFile());
        // listFiles returns null when the directory is missing or unreadable. That becomes an
        // empty array, so nothing new is loaded and no error is raised.
        Arrays.stream(ObjectUtils.nullIf(this.conf.restMappings().directory().listFiles(), new File[0]))
                .filter(this::isRepoFile)
                .forEach(this::loadMappings);
    }

    private boolean isRepoFile(File file) {
        // The suffix match ignores case, so "A.RESTS.JSON" matches ".rests.json".
        return StringUtils.endsWithIgnoreCase(file.getName(), this.conf.restMappings().extension());
    }

    private void loadMappings(File file) {
        // The digest is computed on every pass for every matching file. A file with no stored
        // digest is loaded, an unchanged digest skips it, and a different digest rebuilds it. A
        // file that fails to parse is stored with an empty tree and its digest, so it is not
        // retried until its content changes.
        String signature = ValueUtils.digest(file, this.conf.digest().algorithm(), this.conf.digest().bufferSize());
        if (!this.signatures.containsKey(file)) {
            log.info("Load rest-mappings from file. [path={}]", FileUtils.path(file));
            // The tree is fully built before put, and put replaces the entry in the concurrent map
            // in one step, so get sees the old tree or the new one, never a partial one.
            this.mappings.put(file, this.toMappingTree(file));
            this.signatures.put(file, signature);
        } else if (StringUtils.equals(this.signatures.get(file), signature)) {
            log.debug("File not changed. Skip to load rest-mappings. [file={}]", FileUtils.path(file));
        } else {
            log.info("File changed. Reload rest-mappings. [file={}]", FileUtils.path(file));
            this.mappings.put(file, this.toMappingTree(file));
            this.signatures.put(file, signature);
        }
    }

    private MappingTree toMappingTree(File file) {
        MappingTree mappingTree = new MappingTree();
        this.loadFile(file).forEach(mappingTree::insert);
        return mappingTree;
    }

    private List<RestMapping> loadFile(File file) {
        List<RestMapping> newMappings = new ArrayList<>();
        try (InputStream in = new FileInputStream(file)) {
            // Keys are ignored. Each value is itself a JSON array text; for example {"a":
            // "[{...}]"} leads to loader.load("[{...}]").
            Map<String, String> values = this.serializer.<Map<String, String>>deserialize(IoUtils.read(in), VALUES_TYPE);
            this.collectMappings(newMappings, values.values());
        } catch (IOException | SerializationException e) {
            log.warn("Fail to load mappings from repo file. [path={}]", FileUtils.path(file));
            log.debug("Fail to load mappings from repo file.", e);
        }
        return newMappings;
    }

    /**
     * The mappings from all values of one file go into the same list, and so into the same tree.
     */
    private void collectMappings(List<RestMapping> newMappings, Collection<String> jsons) throws IOException {
        for (String json : jsons) {
            newMappings.addAll(this.loader.load(json));
        }
    }

    @Override
    public Optional<RestMapping> get(String requestUri, HttpMethod httpMethod) {
        // The first tree that matches wins. Map iteration order is not file order, so overlapping
        // URIs across files have no fixed winner.
        for (MappingTree mappingTree : this.mappings.values()) {
            Optional<RestMapping> restMapping = mappingTree.query(requestUri, httpMethod);
            if (restMapping.isPresent()) {
                return restMapping;
            }
        }
        return Optional.empty();
    }
}
