package com.huawei.fitframework.runtime;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;

/**
 * 表示下载数据的观察者，由文件下载方按序回调文件属性、数据块和下载结束。
 */
@Genericable
public interface DownloadedDataObserver {
    /**
     * 接收到下载文件的属性时执行。
     *
     * @param requestId 表示下载请求标识的 {@link String}。
     * @param fileName 表示文件名的 {@link String}。
     * @param length 表示文件长度的 {@code long}。
     * @param properties 表示其他属性的 {@link Map}{@code <}{@link String}{@code , }{@link String}{@code >}。
     */
    void onDownloadedPropertiesReceived(String requestId, String fileName, long length,
            Map<String, String> properties);

    /**
     * 接收到下载的数据块时执行。
     *
     * @param requestId 表示下载请求标识的 {@link String}。
     * @param sequence 表示数据块序号的 {@code int}，从 0 开始。
     * @param content 表示数据块内容的 {@code byte[]}。
     */
    void onDownloadedDataReceived(String requestId, int sequence, byte[] content);

    /**
     * 数据下载结束时执行。
     *
     * @param requestId 表示下载请求标识的 {@link String}。
     * @param sequence 表示结束序号的 {@code int}，即最后一个数据块的序号加一。
     */
    void onDownloadedDataFinished(String requestId, int sequence);
}
