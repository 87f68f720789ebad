/*
 * 替代说明：本文件替代外部的文件下载服务（泛服务 DownloadV2，8268fd9995154c87bdd48f79e34a6ac8），该服务不在本工程中；
 * 这里经泛化下载（GenericDownload）调用请求的泛服务得到文件，再把文件的属性、数据块和结束依次推送给下载数据的观察者。
 */

package com.huawei.fit.stub.gateway;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fit.hakuna.kernel.broker.client.GenericDownload;
import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeContext;
import com.huawei.fit.hakuna.system.file.downloader.client.DownloadV2;
import com.huawei.fit.hakuna.system.file.downloader.client.entity.DownloadRequestV2;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.runtime.DownloadedDataObserver;
import com.huawei.fitframework.serialization.JsonSerializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 表示文件下载服务的替身。
 */
@FitableSuite
public class FileDownloader {
    private static final int CHUNK_SIZE = 1024;

    private final GenericDownload download;
    private final DownloadedDataObserver observer;
    private final JsonSerializer serializer;

    /**
     * 使用泛化下载、下载数据的观察者和 JSON 序列化器初始化 {@link FileDownloader}。
     *
     * @param download 表示泛化下载的 {@link GenericDownload}。
     * @param observer 表示下载数据的观察者的 {@link DownloadedDataObserver}。
     * @param serializer 表示 JSON 序列化器的 {@link JsonSerializer}。
     */
    public FileDownloader(GenericDownload download, DownloadedDataObserver observer, JsonSerializer serializer) {
        this.download = download;
        this.observer = observer;
        this.serializer = serializer;
    }

    /**
     * 下载文件，并按 {@value #CHUNK_SIZE} 字节一块、序号从 0 起推送给观察者，最后以块数作为结束序号。
     *
     * @param request 表示下载请求的 {@link DownloadRequestV2}，其参数为各参数 JSON 文本组成的 JSON 数组。
     */
    @Fitable(generic = DownloadV2.class, id = "3a5694f857564b02a64bb411167715a2")
    public void download(DownloadRequestV2 request) {
        List<String> params = this.serializer.deserialize2List(request.getParams())
                .stream()
                .map(this.serializer::serialize)
                .collect(Collectors.toList());
        FileDescriptor file = this.download.process(GenericInvokeContext.builder()
                .genericableId(request.getGenericableId())
                .params(params)
                .alias(request.getAlias())
                .workerId(request.getWorkerId())
                .timeout(request.getTimeout())
                .retry(request.getRetry())
                .build());
        byte[] content = file.getFileContent();
        String requestId = request.getRequestId();
        this.observer.onDownloadedPropertiesReceived(requestId, file.getFileName(), content.length,
                Collections.emptyMap());
        int sequence = 0;
        for (int from = 0; from < content.length; from += CHUNK_SIZE) {
            this.observer.onDownloadedDataReceived(requestId, sequence++,
                    Arrays.copyOfRange(content, from, Math.min(content.length, from + CHUNK_SIZE)));
        }
        this.observer.onDownloadedDataFinished(requestId, sequence);
    }
}
