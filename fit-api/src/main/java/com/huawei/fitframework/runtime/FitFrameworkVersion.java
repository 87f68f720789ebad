package com.huawei.fitframework.runtime;

/**
 * 表示 FIT 框架的版本。
 */
public interface FitFrameworkVersion {
    /**
     * 获取框架版本的字符串。
     *
     * @return 表示版本的 {@link String}。
     */
    String getVersionString();
}
