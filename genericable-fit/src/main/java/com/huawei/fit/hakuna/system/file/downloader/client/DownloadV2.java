/*
 * Declares a one-method interface marked with the @Genericable annotation under a fixed ID;
 * process takes a DownloadRequestV2 and returns nothing.
 */
package com.huawei.fit.hakuna.system.file.downloader.client;

import com.huawei.fit.hakuna.system.file.downloader.client.entity.DownloadRequestV2;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 文件下载的路由接口
 */
@Genericable(DownloadV2.GENERIC_ID)
@FunctionalInterface
public interface DownloadV2 {
    /**
     * The annotation above reads this constant, so changing it changes the interface's genericable
     * ID.
     */
    String GENERIC_ID = "8268fd9995154c87bdd48f79e34a6ac8";

    /**
     * 下载文件处理方法
     *
     * @param request 下载请求
     */
    void process(DownloadRequestV2 request);
}
