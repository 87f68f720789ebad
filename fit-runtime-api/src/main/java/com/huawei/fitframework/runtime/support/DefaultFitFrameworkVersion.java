/*
 * Reads an artifact's version from its Maven pom.properties on the class path. The constructor
 * fixes the resource path once from the group and artifact ids. Each getVersionString call opens,
 * loads and closes that resource again.
 */
package com.huawei.fitframework.runtime.support;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.runtime.FitFrameworkVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * 表示 {@link FitFrameworkVersion} 的默认实现，从构件的 {@code pom.properties} 中读取版本。
 */
public class DefaultFitFrameworkVersion implements FitFrameworkVersion {
    /**
     * StringUtils.format fills {0} with groupId and {1} with artifactId.
     */
    private static final String POM_PROPERTIES = "META-INF/maven//{0}//{1}//pom.properties";
    private static final String VERSION_KEY = "version";

    private final String resource;

    /**
     * 使用构件的组标识和构件标识初始化 {@link DefaultFitFrameworkVersion} 的新实例。
     *
     * @param groupId 表示构件组标识的 {@link String}。
     * @param artifactId 表示构件标识的 {@link String}。
     */
    public DefaultFitFrameworkVersion(String groupId, String artifactId) {
        this.resource = StringUtils.format(POM_PROPERTIES, groupId, artifactId);
    }

    @Override
    public String getVersionString() {
        try (InputStream in = DefaultFitFrameworkVersion.class.getClassLoader().getResourceAsStream(this.resource)) {
            // A missing resource is reported as IllegalStateException naming the resolved path,
            // rather than a null stream being loaded.
            if (in == null) {
                throw new IllegalStateException(StringUtils.format("No version resource. [resource={0}]",
                        this.resource));
            }
            Properties properties = new Properties();
            properties.load(in);
            // Properties.getProperty gives null when the file has no version entry.
            return properties.getProperty(VERSION_KEY);
        } catch (IOException e) {
            // Read failures are rethrown unchecked, so the interface method needs no throws
            // clause.
            throw new UncheckedIOException(e);
        }
    }
}
