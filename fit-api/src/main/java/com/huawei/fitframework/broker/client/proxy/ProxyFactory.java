package com.huawei.fitframework.broker.client.proxy;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 代理工厂，创建调用代理。
 *
 */
public interface ProxyFactory {
    /**
     * 获取 Broker 客户端。
     *
     * @return 表示 Broker 客户端的 {@link BrokerClient}。
     */
    BrokerClient getBrokerClient();

    /**
     * 获取有数据缓存的重试 Broker 客户端。
     *
     * @return 表示重试 Broker 客户端的 {@link BrokerClient}。
     */
    BrokerClient getCachedBrokerClient();

    /**
     * 获取配置加载。
     *
     * @return 表示配置加载器的 {@link ConfigurationLoader}。
     */
    ConfigurationLoader getConfigurationLoader();

    /**
     * 获取本地代理仓库。
     *
     * @param name 表示代理仓库名称的 {@link String}。
     * @return 表示自定义的本地代理仓库的 {@link Optional}{@code <}{@link ProxyRepository}{@code >}。
     * @see ProxyFactory#getLocalProxyRepositories()
     */
    Optional<ProxyRepository> getLocalProxyRepository(String name);

    /**
     * 获取本地代理仓库列表。
     *
     * @return 表示本地代理仓列表的 {@link List}{@code <}{@link ProxyRepository}{@code >}。
     * @see ProxyFactory#getLocalProxyRepository(String)
     */
    List<ProxyRepository> getLocalProxyRepositories();

    /**
     * 获取本地的服务提供者id列表。
     *
     * @param genericableId 表示服务ID的 {@link String}。
     * @return 表示本地服务提供者id列表的{@link List}{@code <}{@link String}{@code >}。
     */
    default List<String> listLocalFitableIds(String genericableId) {
        // Only null or empty short-circuits to an empty list; a blank id such as " " still goes
        // through the full scan.
        if (genericableId == null || genericableId.isEmpty()) {
            return Collections.emptyList();
        }
        // Scans every local repository in the order they are listed. Ids are not deduplicated, so
        // a fitable present in two repositories appears twice. The genericable id matches ignoring
        // case, e.g. "Abc" matches "abc".
        return this.getLocalProxyRepositories()
                .stream()
                .flatMap(repository -> repository.getFitableIdentities().stream())
                .filter(identity -> identity.getGenericId().equalsIgnoreCase(genericableId))
                .map(BundleIdentity::getFitId)
                .collect(Collectors.toList());
    }

    /**
     * 注册服务接口定义。
     *
     * @param genericableClass 表示服务接口定义的 {@link Class}{@code <?>}。
     */
    void registerGenericable(Class<?> genericableClass);

    /**
     * 根据服务名获取服务接口定义。
     *
     * @param genericableId 表示服务名的 {@link String}。
     * @return 表示服务接口定义的 {@link Class}{@code <?>}。
     */
    Class<?> getGenericableClass(String genericableId);

    /**
     * 判断工厂中是否包含指定名字的服务接口。
     *
     * @param genericableId 表示服务名的 {@link String}。
     * @return 若包含，则为 {@code true}，否则为 {@code false}。
     */
    boolean contains(String genericableId);

    /**
     * 列出当前工厂中声明的所有的服务接口。
     *
     * @return 列出所有服务接口定义的 {@link List}{@code <}{@link Class}{@code <?>>}。
     */
    List<Class<?>> listGenericableClasses();

    /**
     * 列出当前工厂中声明的所有的服务接口名字。
     *
     * @return 列出所有服务接口的服务名的 {@link List}{@code <}{@link String}{@code >}。
     */
    default List<String> listGenericableIds() {
        // Null classes, classes without a Genericable annotation and blank ids are all dropped, so
        // the result can be shorter than listGenericableClasses(). Repeated ids are kept.
        return this.listGenericableClasses()
                .stream()
                .filter(Objects::nonNull)
                .map(c -> c.getAnnotation(Genericable.class))
                .filter(Objects::nonNull)
                .map(Genericable::value)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    /**
     * 列出当前工厂中声明的所有的以指定前缀开始的服务接口的名称。
     *
     * @param packagePrefix 表示服务接口所在包名前缀的 {@link String}。
     * @return 列出所有指定前缀的服务接口的服务名的
     * {@link List}{@code <}{@link String}{@code >}。
     */
    default List<String> listGenericableIds(String packagePrefix) {
        // A null or blank prefix means no filtering, giving the same result as the no-argument
        // overload.
        if (StringUtils.isBlank(packagePrefix)) {
            return this.listGenericableIds();
        }
        // The prefix is matched as plain text against the fully qualified class name, so "com.a"
        // also matches classes in "com.ab". The remaining filters are the same as in the
        // unfiltered listing.
        return this.listGenericableClasses()
                .stream()
                .filter(Objects::nonNull)
                .filter(c -> c.getName().startsWith(packagePrefix))
                .map(c -> c.getAnnotation(Genericable.class))
                .filter(Objects::nonNull)
                .map(Genericable::value)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

    /**
     * 获取一个特定目标版本的远端代理。
     * <p>
     * 该方法一定不校验结果的返回值，因此结果可能为 {@code null}。
     *
     * @param genericableId 表示泛服务ID的 {@link String}。
     * @param fitableId 表示目标服务实现的ID的 {@link String}。
     * @param target 表示远程调用的目标进程的 {@link Target}。
     * @param context 表示调用上下文的 {@link InvokeContext}。
     * @return 表示调用代理的 {@link Proxy}。
     */
    Proxy getRemoteProxy(String genericableId, String fitableId, Target target, InvokeContext context);


    /**
     * 获取一个特定目标版本的远端代理。
     * <p>
     * 该方法一定不校验结果的返回值，因此结果可能为 {@code null}。与普通远端代理的差别是，它可以根据数据类型返回不同的执行结果
     * </p>
     *
     * @param genericableId 表示泛服务ID的 {@link String}。
     * @param fitableId 表示目标服务实现的ID的 {@link String}。
     * @param target 表示远程调用的目标进程的 {@link Target}。
     * @param context 表示调用上下文的 {@link InvokeContext}。
     * @return 表示调用代理的 {@link Proxy}。
     */
    Proxy getRemoteGenericProxy(String genericableId, String fitableId, Target target, InvokeContext context);

    /**
     * 获取一个特定目标版本的本地代理。
     * <p>
     * 该方法一定不校验结果的返回值，因此结果可能为 {@code null}。
     *
     * @param genericableId 表示泛服务ID的 {@link String}。
     * @param fitableId 表示目标服务实现的ID的 {@link String}。
     * @return 表示调用代理的 {@link Proxy}。
     */
    Proxy getLocalProxy(String genericableId, String fitableId);

    /**
     * 获取一个特定目标版本的本地代理。
     * <p>
     * 该方法一定不校验结果的返回值，因此结果可能为 {@code null}。
     *
     * @param genericableClass 表示泛服务接口类的 {@link Class}。
     * @param fitableId 表示目标服务实现的ID的 {@link String}。
     * @return 表示调用代理的 {@link Proxy}。
     */
    Proxy getLocalProxy(Class<?> genericableClass, String fitableId);
}
