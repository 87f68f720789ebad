/*
 * Streams a downloaded file into the servlet response cached for its request id. The expected
 * order is one properties call that sets headers, then numbered data chunks written to the output
 * stream, then a finish call. The finish call flushes the stream and tells the cache the download
 * is done. The cache's per-request counter makes chunks and the finish call arrive in strict
 * sequence. Each step locks on the response object, so writes for one request do not interleave.
 */
package com.huawei.fit.plugin.gateway.workflow.service.support;

import com.huawei.fit.plugin.gateway.workflow.service.FluentDownloadCache;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.UuidUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.runtime.DownloadedDataObserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

/**
 * 表示流式下载的观察者。
 */
@Fitable
public class FluentDownloadedDataObserver implements DownloadedDataObserver {
    private final FluentDownloadCache cache;

    /**
     * 使用下载缓存初始化 {@link FluentDownloadedDataObserver} 的新实例。
     *
     * @param cache 表示下载缓存的 {@link FluentDownloadCache}。
     */
    public FluentDownloadedDataObserver(FluentDownloadCache cache) {
        this.cache = cache;
    }

    @Override
    public void onDownloadedPropertiesReceived(String requestId, String fileName, long length,
            Map<String, String> properties) {
        HttpServletResponse response = Validation.notNull(this.cache.getResponse(requestId),
                "No http response. [requestId={0}]", requestId);
        synchronized (response) {
            // A blank file name is replaced by a random UUID, so the attachment header always
            // carries a name.
            String actualFilename = StringUtils.isNotBlank(fileName) ? fileName : UuidUtils.randomUuidString();
            response.setHeader("Content-Disposition", "attachment;filename=" + actualFilename);
            response.setHeader("Content-Length", String.valueOf(length));
            // Extra properties are set after the standard headers, and entries with a blank key or
            // value are skipped. Since setHeader replaces an existing value, a property named
            // Content-Length overrides the length set above.
            properties.entrySet()
                    .stream()
                    .filter(entry -> StringUtils.isNotBlank(entry.getKey()))
                    .filter(entry -> StringUtils.isNotBlank(entry.getValue()))
                    .forEach(entry -> response.setHeader(entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public void onDownloadedDataReceived(String requestId, int sequence, byte[] content) {
        AtomicInteger curSeq = Validation.notNull(this.cache.getSequence(requestId),
                "No sequence of downloaded data. [requestId={0}]", requestId);
        // Each chunk must carry the counter's next value: with the counter at 2, the chunk must be
        // numbered 3. The counter is advanced even on a mismatch, and the error reports the
        // advanced value.
        if (curSeq.incrementAndGet() != sequence) {
            throw new IllegalStateException(StringUtils.format(
                    "Fail to download files: sequence mismatch when writing. [requestId={0}, curSequence={1}, receivedSequence={2}]",
                    requestId, curSeq.get(), sequence));
        }
        HttpServletResponse response = Validation.notNull(this.cache.getResponse(requestId),
                "No http response. [requestId={0}]", requestId);
        synchronized (response) {
            try {
                response.getOutputStream().write(content);
            } catch (IOException e) {
                String message = StringUtils.format("Fail to download: {0}. [requestId={1}, scenario=write]",
                        e.getMessage(), requestId);
                // I/O failures are rethrown as FitException carrying the cause's message and the
                // request id.
                throw new FitException(message);
            }
        }
    }

    @Override
    public void onDownloadedDataFinished(String requestId, int sequence) {
        AtomicInteger curSeq = Validation.notNull(this.cache.getSequence(requestId),
                "No sequence of downloaded data. [requestId={0}]", requestId);
        // The finish call takes the number after the last chunk, so after chunks ending at 3 it
        // must carry 4.
        if (curSeq.incrementAndGet() != sequence) {
            throw new IllegalStateException(StringUtils.format(
                    "Fail to download files: sequence mismatch after writing. [requestId={0}, curSequence={1}, receivedSequence={2}]",
                    requestId, curSeq.get(), sequence));
        }
        HttpServletResponse response = Validation.notNull(this.cache.getResponse(requestId),
                "No http response. [requestId={0}]", requestId);
        synchronized (response) {
            try {
                response.getOutputStream().flush();
            } catch (IOException e) {
                String message = StringUtils.format("Fail to download: {0}. [requestId={1}, scenario=write]",
                        e.getMessage(), requestId);
                throw new FitException(message);
            }
            // Runs only after a successful flush; a failed flush throws before the cache is told
            // the download finished.
            this.cache.finishDownloading(requestId);
        }
    }
}
