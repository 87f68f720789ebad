package com.huawei.fitframework.plugin.support;

import com.huawei.fitframework.broker.BundleIdentity;
import com.huawei.fitframework.core.common.util.FileUtils;
import com.huawei.fitframework.runtime.PluginBrief;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 为 {@link PluginBrief} 提供默认实现。
 */
public class DefaultPluginBrief implements PluginBrief {
    private final String name;
    private final File file;
    private final List<BundleIdentity> bundleIdentities;

    /**
     * 使用指定的信息构建摘要对象。
     *
     * @param name 表示插件名字的 {@link String}。
     * @param file 表示插件目录的 {@link File}。
     * @param bundleIdentities 表示插件中包含的 fitable 原始标识列表的 {@link List}{@code <}{@link BundleIdentity}{@code >}。
     */
    public DefaultPluginBrief(String name, File file, List<BundleIdentity> bundleIdentities) {
        this.name = name;
        // The file is kept in canonical form, so paths written differently, such as a/../b and b,
        // yield the same file.
        this.file = FileUtils.canonicalize(file);
        this.bundleIdentities = bundleIdentities;
    }

    public String getName() {
        return this.name;
    }

    public File getFile() {
        return this.file;
    }

    public List<BundleIdentity> getLocalFitableIdentities() {
        // This is a read-only view over the caller's list, not a copy.
        return Collections.unmodifiableList(this.bundleIdentities);
    }
}
