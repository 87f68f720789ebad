/*
 * Keeps an in-memory load-balance configuration per genericable id. For each request whose URI and
 * method map to a genericable, it puts that genericable's load-balance value into the local
 * context while the rest of the filter chain runs. initialize loads the configuration once and
 * then schedules loadConfig on a background thread every refreshInterval seconds. loadConfig reads
 * jars in the gateway plugin's lib directory and files ending in load-balance.properties in a
 * local directory, then drops entries whose ids no file configured. Request threads and the
 * refresh thread share loadBalanceConfig.
 */
package com.huawei.fit.plugin.gateway.filter;

import com.huawei.fit.plugin.gateway.config.LoadBalanceConfigLoader;
import com.huawei.fit.plugin.gateway.config.LoadBalanceConfigurator;
import com.huawei.fit.plugin.gateway.config.entity.LoadBalanceConfig;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fit.sdk.context.PutLocalContext;
import com.huawei.fit.sdk.context.RemoveLocalContext;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.server.http.AbstractFilterSupplier;
import com.huawei.fitframework.broker.server.http.FilterOrder;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.plugin.PluginException;
import com.huawei.fitframework.runtime.SystemDirectories;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

/**
 * 负载均衡相关逻辑处理 Filter.
 *
 */
@Fitable
@FilterOrder(value = -3000)
@Slf4j
public class LoadBalanceConfigFilterSupplier extends AbstractFilterSupplier implements Filter {
    /**
     * Message-format template; assembleKey fills {0} with the genericable id, so id abc gives
     * fit.loadBalance.abc.
     */
    private static final String LOAD_BALANCE_KEY = "fit.loadBalance.{0}";

    private static final String PLUGIN_NAME = "fit-rest-gateway";

    /**
     * Seconds between refreshes, used when the configured interval is null.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 5;

    /**
     * Filled by every configurator that loadConfig runs, and read by doFilter on request threads
     * while refreshes keep changing it.
     */
    private final LoadBalanceConfig loadBalanceConfig;

    private final PutLocalContext putLocalContext;

    private final RemoveLocalContext removeLocalContext;

    private final MappingRepository mappingRepository;

    /**
     * Has a single thread, so two scheduled refreshes never run at the same time.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private final int refreshInterval;

    private final File loadBalanceDirectory;

    public LoadBalanceConfigFilterSupplier(PutLocalContext putLocalContext, RemoveLocalContext removeLocalContext,
            MappingRepository.Factory mappingRepositoryFactory,
            @Value("${repo.load-balance.refresh.interval}") Integer refreshInterval,
            @Value("${plugin.directory}") String pluginDirectory,
            @Value("${repo.load-balance.directory}") String loadBalanceDirectory) {
        this.putLocalContext = putLocalContext;
        this.removeLocalContext = removeLocalContext;
        this.mappingRepository = MappingRepository.get(mappingRepositoryFactory);
        this.loadBalanceConfig = new LoadBalanceConfig();
        // A missing interval property falls back to 5 seconds.
        this.refreshInterval = ObjectUtils.nullIf(refreshInterval, DEFAULT_REFRESH_INTERVAL);
        // The local directory is resolved against the canonical plugin directory; for example,
        // plugin directory /p and value conf give /p/conf.
        final File plugin = FileUtils.canonicalize(new File(pluginDirectory));
        this.loadBalanceDirectory = new File(plugin, loadBalanceDirectory);
    }

    @PostConstruct
    public void initialize() {
        this.loadConfig();
        // The initial delay equals the period because loadConfig has just run synchronously; with
        // interval 5, refreshes run at 5, 10 and 15 seconds and so on.
        this.executor.scheduleAtFixedRate(this::refresh, this.refreshInterval, this.refreshInterval, TimeUnit.SECONDS);
    }

    /**
     * Catches every exception so that a failed reload is only logged; an exception escaping a
     * scheduleAtFixedRate task would cancel all later runs.
     */
    private void refresh() {
        try {
            this.loadConfig();
        } catch (Exception e) {
            log.error("Fail to refresh load balance config. [error={}]", e.getMessage());
            log.debug(ExceptionUtils.getReason(e), e);
        }
    }

    /**
     * 加载负载均衡配置.
     */
    public void loadConfig() {
        // Throws PluginException when no plugin named fit-rest-gateway is registered; that
        // exception propagates out of initialize but is only logged during refresh.
        final SystemDirectories.Plugin gatewayPlugin = SystemDirectories.allPlugins()
                .stream()
                .filter(plugin -> Objects.equals(plugin.name(), PLUGIN_NAME))
                .findFirst()
                .orElseThrow(() -> new PluginException(StringUtils.format("Plugin is not found. [plugin={0}]",
                        PLUGIN_NAME)));
        // listFiles returns null when lib is not a readable directory, and the check turns that
        // case into an IllegalStateException.
        File[] files = gatewayPlugin.lib().listFiles();
        Validation.notNull(files, () -> new IllegalStateException(
                StringUtils.format("Plugin's lib file is not found. [plugin={0}]", PLUGIN_NAME)));
        // Each jar's configurator returns the ids it configured, and the union of these across all
        // jars forms the set of current ids.
        Set<String> configGenericableIds = Arrays.stream(files)
                .filter(File::isFile)
                .filter(FileUtils::isJar)
                .map(this::readAndConfigure)
                .reduce(new HashSet<>(), CollectionUtils::union);
        // A missing or non-directory local folder contributes no ids instead of failing; a null
        // from listFiles also makes the Optional empty.
        Set<String> genericableIdsFromLocal = Optional.of(this.loadBalanceDirectory)
                .filter(File::exists)
                .filter(File::isDirectory)
                .map(File::listFiles)
                .map(this::readFiles)
                .orElseGet(HashSet::new);
        // Ids from both sources count, so an id configured only in the local folder survives
        // pruning.
        configGenericableIds.addAll(genericableIdsFromLocal);

        // Pruning runs only after every file has been read, so entries configured in this pass are
        // kept and entries whose source file is gone are dropped.
        this.clearDeprecatedConf(configGenericableIds);
    }

    private void clearDeprecatedConf(Set<String> configGenericableIds) {
        // retainAll on the key view removes the matching map entries in place.
        this.loadBalanceConfig.getGenericables().keySet().retainAll(configGenericableIds);
    }

    private Set<String> readFiles(File[] files) {
        return Stream.of(files)
                .filter(LoadBalanceConfigFilterSupplier::isResourceFile)
                .map(this::readAndConfigure)
                .reduce(new HashSet<>(), CollectionUtils::union);
    }

    /**
     * Builds a loader for the file and hands what it reads, together with the file, to a
     * configurator that writes into loadBalanceConfig and returns the ids it set.
     */
    private Set<String> readAndConfigure(File file) {
        LoadBalanceConfigLoader loader = LoadBalanceConfigLoader.loader(file);
        LoadBalanceConfigurator configurator = new LoadBalanceConfigurator(loader.read(), file);
        return configurator.configure(this.loadBalanceConfig);
    }

    private static boolean isResourceFile(File file) {
        // Matches by suffix, so both load-balance.properties and a-load-balance.properties
        // qualify.
        return file.getName().endsWith("load-balance.properties");
    }

    @Override
    public Filter filter() {
        return this;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        // The cast throws ClassCastException for a request that is not an HTTP request.
        HttpServletRequest request = HttpServletRequest.class.cast(servletRequest);
        String uri = request.getRequestURI();
        String httpMethod = request.getMethod();
        // HttpMethod.from gives null for an unknown method, and that null is passed to the
        // repository as is.
        Optional<RestMapping> restMappingOptional = this.mappingRepository.get(uri, HttpMethod.from(httpMethod));
        try {
            // A value is put only when the mapped genericable has a load balance configured; an
            // unmapped request passes through untouched.
            restMappingOptional.ifPresent(mapping -> this.handleRestMapping(mapping, this.putLocalContext::process));
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            // The key is removed for every mapped request, without looking the load balance up again, so a refresh
            // that drops the entry meanwhile leaves no key behind.
            restMappingOptional.ifPresent(
                    mapping -> this.removeLocalContext.process(this.assembleKey(mapping.getGenericId())));
        }
    }

    /**
     * Calls the action with the assembled key and the value only when the genericable has a
     * load-balance entry; doFilter passes putLocalContext::process.
     */
    private void handleRestMapping(RestMapping restMapping, BiConsumer<String, String> action) {
        String genericableId = restMapping.getGenericId();
        this.loadBalanceConfig.getLoadBalance(genericableId)
                .ifPresent(loadBalance -> action.accept(this.assembleKey(genericableId), loadBalance));
    }

    private String assembleKey(String genericableId) {
        return StringUtils.format(LOAD_BALANCE_KEY, genericableId);
    }
}
