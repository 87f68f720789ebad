/*
 * 替代说明：本文件替代厂商内部加密基础库（com.huawei.encryptbase）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员，以及 AesEncryptUtils 读取配置所需的取值方法。
 */

package com.huawei.encryptbase.context;

/**
 * 加密组件上下文，保存应用的加密配置
 */
public final class ApplicationContext {
    private static final ApplicationContext INSTANCE = new ApplicationContext();

    private volatile String appEncryptConfigPath;

    private ApplicationContext() {
    }

    /**
     * 获取上下文单例
     *
     * @return 上下文
     */
    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    /**
     * 设置应用加密配置文件路径，该文件保存 AES 密钥
     *
     * @param appEncryptConfigPath 配置文件路径
     */
    public void setAppEncryptConfigPath(String appEncryptConfigPath) {
        this.appEncryptConfigPath = appEncryptConfigPath;
    }

    /**
     * 获取应用加密配置文件路径
     *
     * @return 配置文件路径，未设置时为 null
     */
    public String getAppEncryptConfigPath() {
        return this.appEncryptConfigPath;
    }
}
