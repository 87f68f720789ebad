package com.huawei.fitframework.broker.client.proxy;

import com.huawei.fitframework.broker.BundleIdentity;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * 表示调用代理对象的仓库的。
 *
 */
public interface ProxyRepository {
    /**
     * 获取注册中心。
     *
     * @return 表示注册中心的 {@link Registry}。
     */
    Registry getRegistry();

    /**
     * 获取仓库的名称。
     *
     * @return 表示仓库名称的 {@link String}。
     */
    String getName();

    /**
     * 获取当前仓库中的所有代理的标识。
     *
     * @return 表示代理标识列表的 {@code List{@code <}{@link BundleIdentity}{@code >}}。
     */
    List<BundleIdentity> getFitableIdentities();

    /**
     * 获取指定名称的代理。
     * <p>
     * 该方法不校验结果的正确性。
     * </p>
     *
     * @param genericableId 表示泛服务ID的 {@code String}。
     * @param fitableId 表示目标服务实现ID的 {@code String}。
     * @return 表示代理的 {@code Optional{@code <}{@link Proxy}{@code >}}。
     * @see ProxyRepository#get(String, String, Supplier)
     */
    Optional<Proxy> get(String genericableId, String fitableId);

    /**
     * 获取指定名称的代理。若该代理不存在，则使用 {@code factory} 创建代理返回；若该代理不存在且 {@code factory}
     * 无法创建代理，则不存储并返回 {@code null}。
     * <p>
     * 如果使用了 {@code factory} 创建代理，则一定会校验该代理的合法性，即：
     * </p>
     * <ul>
     * <li>这个代理一定不能是 {@code null}，否则会抛出 {@link IllegalStateException}。</li>
     * <li>这个代理是泛型代理，那么它一定实现了 {@link GenericProxy} 接口，否则会抛出 {@link ClassCastException}。</li>
     * </ul>
     *
     * @param genericableId 表示泛服务ID的 {@code String}。
     * @param fitableId 表示目标服务实现ID的 {@code String}。
     * @param factory 表示代理构造工厂的 {@link Supplier}。
     * @return 表示代理的 {@link Proxy}。
     *
     * @throws IllegalStateException 使用 {@code factory} 创建的代理是 {@code null} 时。
     * @throws ClassCastException 使用 {@code factory} 创建的代理不是 {@link GenericProxy} 但却是泛型代理时。
     * @see ProxyRepository#get(String, String)
     */
    Proxy get(String genericableId, String fitableId, Supplier<Proxy> factory);

    /**
     * 表示调用代理的仓库。
     *
     */
    @FunctionalInterface
    interface Registry {
        /**
         * 将一个代理存储到仓库之中。
         *
         * @param genericableId 表示泛服务ID的 {@code String}。
         * @param fitableId 表示目标服务实现的ID的 {@code String}。
         * @param proxy 表示待存储的代理的 {@link Proxy}。
         */
        void store(String genericableId, String fitableId, Proxy proxy);
    }
}
