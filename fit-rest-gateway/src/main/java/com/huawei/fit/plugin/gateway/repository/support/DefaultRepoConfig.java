package com.huawei.fit.plugin.gateway.repository.support;

import com.huawei.fit.plugin.gateway.repository.RepoConfig;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 默认的仓库配置。<br>
 * The default configuration for repo.
 */
@Fitable
public class DefaultRepoConfig implements RepoConfig {
    /**
     * Refresh interval in seconds, used when repo.refresh.interval is not set.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 5;

    private static final String DEFAULT_REST_MAPPINGS_DIRECTORY = "repo/rests";
    private static final String DEFAULT_REST_MAPPINGS_EXTENSION = ".rests.json";
    /**
     * Order matters: MappingRepositoryFactory queries repositories in list order and stops at the
     * first hit, so embedded mappings take precedence.
     */
    private static final List<String> DEFAULT_REST_MAPPINGS_ACTIVE =
            Arrays.asList("mapping-repository.embedded", "mapping-repository.local-file",
                    "mapping-repository.config-center");

    private static final String DEFAULT_GENERICABLES_DIRECTORY = "repo/genericables";
    private static final String DEFAULT_GENERICABLES_EXTENSION = ".genericables.properties";

    /**
     * LocalMappingRepository uses the algorithm and buffer size to sign each repo file. A
     * different signature triggers a reload.
     */
    private static final String DEFAULT_DIGEST_ALGORITHM = "MD5";
    private static final int DEFAULT_DIGEST_BUFFER_SIZE = 512;

    private final int refreshInterval;
    private final File restMappingsDirectory;
    private final String restMappingsExtension;
    private final List<String> restMappingsActive;
    private final File genericablesDirectory;
    private final String genericablesExtension;
    private final String digestAlgorithm;
    private final int digestBufferSize;

    private final RefreshConfig refresh;
    private final RestMappingsConfig restMappings;
    private final GenericablesConfig genericables;
    private final DigestConfig digest;

    /**
     * 创建包含默认值的仓库配置实例。<br>
     * Creates an instance of repo configuration with default values.
     *
     * @param pluginDirectory 表示当前插件基础目录的 {@link String}。<br>
     *                        The base directory of current plugin as a {@link String}.
     * @param refreshInterval 表示仓库信息刷新间隔（秒）的 {@link Integer}。<br>
     *                        The refresh interval (seconds) of repo as an {@link Integer}.
     * @param restMappingsDirectory 表示REST映射目录的 {@link String}。<br>
     *                              The REST mappings directory as a {@link String}.
     * @param restMappingsExtension 表示REST映射扩展名的 {@link String}。<br>
     *                               The REST mappings extension as a {@link String}.
     * @param restMappingsActive 表示REST映射类型别名列表的 {@link List}{@code <}{@link String}{@code >}。<br>
     *                           The list of the alias of REST mapping type as a
     *                           {@link List}{@code <}{@link String}{@code >}.
     * @param genericablesDirectory 表示泛服务目录的 {@link String}。<br>
     *                              The genericables directory as a {@link String}.
     * @param genericablesExtension 表示泛服务扩展名的 {@link String}。<br>
     *                              The genericables extension as a {@link String}.
     * @param digestAlgorithm 表示生成摘要时所使用算法的 {@link String}。<br>
     *                        The algorithm when generating digest as a {@link String}.
     * @param digestBufferSize 表示生成摘要时所使用缓冲区大小的 {@link Integer}。<br>
     *                         The buffer size when generating digest as an {@link Integer}.
     */
    public DefaultRepoConfig(@Value("${plugin.directory}") String pluginDirectory,
            @Value("${repo.refresh.interval}") Integer refreshInterval,
            @Value("${repo.rest-mappings.directory}") String restMappingsDirectory,
            @Value("${repo.rest-mappings.extension}") String restMappingsExtension,
            @Value("${repo.rest-mappings.active}") List<String> restMappingsActive,
            @Value("${repo.genericables.directory}") String genericablesDirectory,
            @Value("${repo.genericables.extension}") String genericablesExtension,
            @Value("${repo.digest.algorithm}") String digestAlgorithm,
            @Value("${repo.digest.buffer-size}") Integer digestBufferSize) {
        // A blank base directory is rejected. Both repo directories are resolved under it.
        Validation.notBlank(pluginDirectory, "The base directory of current plugin cannot be blank.");
        // Canonicalized once so that every relative repo directory resolves against the same
        // absolute base. For example, the default gives "<canonical plugin dir>/repo/rests".
        File plugin = FileUtils.canonicalize(new File(pluginDirectory));

        // Only null falls back to 5 seconds. Any other value is kept as given.
        this.refreshInterval = ObjectUtils.nullIf(refreshInterval, DEFAULT_REFRESH_INTERVAL);

        // The configured value is trimmed, and a blank value falls back to "repo/rests". The
        // result is always a child of the plugin directory.
        this.restMappingsDirectory = new File(plugin, blankIf(restMappingsDirectory, DEFAULT_REST_MAPPINGS_DIRECTORY));
        this.restMappingsExtension = blankIf(restMappingsExtension, DEFAULT_REST_MAPPINGS_EXTENSION);
        // See actualRestMappingsActive for the null and empty rules.
        this.restMappingsActive = actualRestMappingsActive(restMappingsActive);

        this.genericablesDirectory = new File(plugin, blankIf(genericablesDirectory, DEFAULT_GENERICABLES_DIRECTORY));
        this.genericablesExtension = blankIf(genericablesExtension, DEFAULT_GENERICABLES_EXTENSION);

        this.digestAlgorithm = blankIf(digestAlgorithm, DEFAULT_DIGEST_ALGORITHM);
        this.digestBufferSize = ObjectUtils.nullIf(digestBufferSize, DEFAULT_DIGEST_BUFFER_SIZE);

        // The views are created once and read this instance's final fields, so repeated calls
        // return the same objects.
        this.refresh = new RefreshConfig();
        this.restMappings = new RestMappings();
        this.genericables = new GenericablesConfig();
        this.digest = new DigestConfig();
    }

    /**
     * Trims, then falls back when the result is null, empty or whitespace. For example, " .json "
     * becomes ".json" and "   " becomes defaultValue.
     */
    private static String blankIf(String value, String defaultValue) {
        String actual = StringUtils.trim(value);
        if (StringUtils.isBlank(actual)) {
            actual = defaultValue;
        }
        return actual;
    }

    /**
     * A null or empty list, or one that holds only nulls, falls back to the defaults. Otherwise
     * nulls are removed and order is kept. For example, [null, "a"] becomes ["a"], and [null]
     * becomes the three default aliases.
     */
    private static List<String> actualRestMappingsActive(List<String> value) {
        List<String> actual = value;
        if (CollectionUtils.isEmpty(actual)
                || (actual = actual.stream().filter(Objects::nonNull).collect(Collectors.toList())).isEmpty()) {
            actual = DEFAULT_REST_MAPPINGS_ACTIVE;
        }
        return actual;
    }

    @Override
    public RepoConfig.RefreshConfig refresh() {
        return this.refresh;
    }

    @Override
    public RestMappingsConfig restMappings() {
        return this.restMappings;
    }

    @Override
    public RepoConfig.GenericablesConfig genericables() {
        return this.genericables;
    }

    @Override
    public RepoConfig.DigestConfig digest() {
        return this.digest;
    }

    /**
     * These are non-static inner classes, so each view reads the enclosing instance's fields
     * directly.
     */
    private class RefreshConfig implements RepoConfig.RefreshConfig {
        @Override
        public int interval() {
            return DefaultRepoConfig.this.refreshInterval;
        }
    }

    private class RestMappings implements RestMappingsConfig {
        @Override
        public File directory() {
            return DefaultRepoConfig.this.restMappingsDirectory;
        }

        @Override
        public String extension() {
            return DefaultRepoConfig.this.restMappingsExtension;
        }

        @Override
        public List<String> active() {
            return DefaultRepoConfig.this.restMappingsActive;
        }
    }

    private class GenericablesConfig implements RepoConfig.GenericablesConfig {
        @Override
        public File directory() {
            return DefaultRepoConfig.this.genericablesDirectory;
        }

        @Override
        public String extension() {
            return DefaultRepoConfig.this.genericablesExtension;
        }
    }

    private class DigestConfig implements RepoConfig.DigestConfig {
        @Override
        public String algorithm() {
            return DefaultRepoConfig.this.digestAlgorithm;
        }

        @Override
        public int bufferSize() {
            return DefaultRepoConfig.this.digestBufferSize;
        }
    }
}
