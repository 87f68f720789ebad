package com.huawei.fitframework.runtime;

import com.huawei.fitframework.broker.BundleIdentity;

import java.io.File;
import java.util.List;

/**
 * 表示插件的简要信息。
 */
public interface PluginBrief {
    /**
     * 获取插件的名称。
     *
     * @return 表示插件名称的 {@link String}。
     */
    String getName();

    /**
     * 获取插件所在的目录。
     *
     * @return 表示插件目录的 {@link File}。
     */
    File getFile();

    /**
     * 获取插件在本地提供的泛服务实现的标识。
     *
     * @return 表示泛服务实现标识的 {@link List}{@code <}{@link BundleIdentity}{@code >}。
     */
    List<BundleIdentity> getLocalFitableIdentities();
}
