package com.huawei.fit.plugin.gateway.workflow.service;

import com.huawei.fitframework.annotation.Genericable;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

/**
 * 表示流式下载所涉及的缓存服务。
 */
@Genericable
public interface FluentDownloadCache {
    /**
     * 初始化缓存数据。
     *
     * @param requestId 表示请求标识的 {@link String}。
     * @param response 表示需要传递的响应对象的 {@link HttpServletResponse}。
     */
    void init(String requestId, HttpServletResponse response);

    /**
     * 获取指定请求所使用的响应对象。
     *
     * @param requestId 表示请求标识的 {@link String}。
     * @return 表示响应对象的 {@link HttpServletResponse}。
     */
    HttpServletResponse getResponse(String requestId);

    /**
     * 获取指定请求的数据序号。
     *
     * @param requestId 表示请求标识的 {@link String}。
     * @return 表示请求对应数据序号的 {@link AtomicInteger}。
     */
    AtomicInteger getSequence(String requestId);

    /**
     * 完成数据下载。
     *
     * @param requestId 表示请求标识的 {@link String}。
     */
    void finishDownloading(String requestId);

    /**
     * 判断指定请求的数据是否下载完成。
     *
     * @param requestId 表示请求标识的 {@link String}。
     * @return 表示是否下载完成的 {@code boolean}。
     */
    boolean isFinished(String requestId);

    /**
     * 清理指定请求所对应的缓存数据。
     *
     * @param requestId 表示请求标识的 {@link String}。
     */
    void clear(String requestId);
}
