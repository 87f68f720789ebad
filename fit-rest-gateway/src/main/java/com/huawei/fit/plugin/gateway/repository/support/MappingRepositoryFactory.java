package com.huawei.fit.plugin.gateway.repository.support;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fit.plugin.gateway.repository.RepoConfig;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * 仓库工厂。<br>
 * The factory of repo.
 */
@Slf4j
@Fitable
public class MappingRepositoryFactory implements MappingRepository.Factory {
    private final MappingRepository repo;

    /**
     * 通过仓库映射创建仓库工厂的实例。<br>
     * Create an instance of repository factory with repository mappings.
     *
     * @param repos 表示别名到仓库映射的 {@link Map}{@code <}{@link String}{@code ,}
     * {@link MappingRepository}{@code >}。<br>
     *             A {@link Map}{@code <}{@link String}{@code ,} {@link MappingRepository}{@code >}
     *             which maps the aliases to repositories.
     * @param conf 表示仓库配置的 {@link RepoConfig}。<br>
     *             The configuration for repo as a {@link RepoConfig}.
     */
    public MappingRepositoryFactory(@Fit Map<String, MappingRepository> repos, @Fit RepoConfig conf) {
        // Records only the aliases that resolved to a repository, for the log line below.
        List<String> active = new ArrayList<>();
        // Keeps the configured order. Null aliases and aliases with no matching repository are
        // dropped, and only the log shows which were found.
        List<MappingRepository> actual = conf.restMappings()
                .active()
                .stream()
                .filter(Objects::nonNull)
                .map(alias -> {
                    MappingRepository repo = repos.get(alias);
                    if (repo != null) {
                        active.add(alias);
                    }
                    return repo;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        log.info("Mapping repositories found as active. [active=[{}]]", active);
        // The repository list is fixed at construction. A lookup asks each repository in order,
        // returns the first mapping found, and returns empty when none matches or none is active.
        this.repo = (requestUri, httpMethod) -> {
            for (MappingRepository repository : actual) {
                Optional<RestMapping> mapping = repository.get(requestUri, httpMethod);
                if (mapping.isPresent()) {
                    return mapping;
                }
            }
            return Optional.empty();
        };
    }

    @Override
    public MappingRepository get() {
        return this.repo;
    }
}
