/*
 * Combines a base repository with installed child repositories in one ordered copy-on-write list
 * whose first entry is the base. Lookups walk the list in order and return the first hit, so an
 * earlier repository shadows later ones for the same ids. Stores, the registry and the name all go
 * to the base repository, while identities are gathered from every child, duplicates included.
 */
package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyRepository;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import lombok.Getter;

/**
 * 表示由基础仓库和若干子仓库组成的代理仓库。基础仓库是第一个子仓库，新存入的代理放入基础仓库，查找时按子仓库的顺序进行。
 */
public class ProxyRepositoryComposite implements ProxyRepository {
    @Getter
    private final ProxyRepository baseRepository;
    /**
     * Copy-on-write lets lookups iterate while repositories are installed or removed at the same
     * time.
     */
    private final List<ProxyRepository> children;

    /**
     * 使用基础仓库初始化 {@link ProxyRepositoryComposite}。
     *
     * @param baseRepository 表示基础仓库的 {@link ProxyRepository}。
     */
    public ProxyRepositoryComposite(ProxyRepository baseRepository) {
        this.baseRepository = Validation.notNull(baseRepository, "The base proxy repository cannot be null.");
        this.children = new CopyOnWriteArrayList<>();
        // The base repository is listed first, so listing all repositories includes the fitables
        // of the framework itself.
        this.children.add(baseRepository);
    }

    /**
     * 安装子仓库。
     *
     * @param repository 表示待安装的子仓库的 {@link ProxyRepository}。
     */
    public void install(ProxyRepository repository) {
        // Appended after the existing children, so a repository installed later has the lowest
        // lookup priority; installing the same one twice lists it twice.
        this.children.add(Validation.notNull(repository, "The proxy repository to install cannot be null."));
    }

    /**
     * 卸载子仓库。
     *
     * @param repository 表示待卸载的子仓库的 {@link ProxyRepository}。
     */
    public void uninstall(ProxyRepository repository) {
        // Removes only the first equal entry; a repository that is not in the list is ignored.
        this.children.remove(repository);
    }

    /**
     * 获取所有子仓库，第一个为基础仓库。
     *
     * @return 表示子仓库列表的 {@link List}{@code <}{@link ProxyRepository}{@code >}。
     */
    public List<ProxyRepository> getChildren() {
        // Returns a snapshot, so later installs or removals do not show in the returned list.
        return Collections.unmodifiableList(new ArrayList<>(this.children));
    }

    /**
     * 获取指定名称的子仓库。
     *
     * @param name 表示子仓库名称的 {@link String}。
     * @return 表示子仓库的 {@link Optional}{@code <}{@link ProxyRepository}{@code >}。
     */
    public Optional<ProxyRepository> getChild(String name) {
        // The base repository is checked first, so it is the one returned when a child shares its
        // name.
        return this.children.stream().filter(child -> StringUtils.equals(child.getName(), name)).findFirst();
    }

    @Override
    public Registry getRegistry() {
        return this.baseRepository.getRegistry();
    }

    @Override
    public String getName() {
        return this.baseRepository.getName();
    }

    @Override
    public List<BundleIdentity> getFitableIdentities() {
        List<BundleIdentity> identities = new ArrayList<>();
        this.children.forEach(repository -> identities.addAll(repository.getFitableIdentities()));
        return identities;
    }

    @Override
    public Optional<Proxy> get(String genericableId, String fitableId) {
        return this.children.stream()
                .map(repository -> repository.get(genericableId, fitableId))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

    @Override
    public Proxy get(String genericableId, String fitableId, Supplier<Proxy> factory) {
        // A hit in any child wins; only a miss everywhere makes the base repository create and
        // store the proxy through the supplier.
        return this.get(genericableId, fitableId)
                .orElseGet(() -> this.baseRepository.get(genericableId, fitableId, factory));
    }
}
