/*
 * Holds the per-request state of a streamed download: the servlet response to write to, a sequence
 * counter, a thread-safe FIFO queue of byte chunks, a finished flag, file metadata and properties.
 * Chunks in the queue are drained oldest first through hasData and getData. Lombok generates the
 * accessors, with setters only for the non-final fields.
 */
package com.huawei.fit.plugin.gateway.workflow.entity;

import com.huawei.fit.plugin.gateway.workflow.exception.NoSuchDataException;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

import lombok.Getter;
import lombok.Setter;

/**
 * 表示流式下载所需要的缓存数据。
 */
@Getter
@Setter
public class FluentDownloadCacheData {
    private final HttpServletResponse response;
    private final AtomicInteger sequence;
    private final Queue<byte[]> content;
    private boolean isDownloadFinished;
    private String fileName;
    private long length;
    private final Map<String, String> properties;
    private boolean isPropertiesSet;

    public FluentDownloadCacheData(HttpServletResponse response) {
        this.response = response;
        // Starting at -1 makes the first incrementAndGet return 0.
        this.sequence = new AtomicInteger(-1);
        this.content = new ConcurrentLinkedQueue<>();
        this.isDownloadFinished = false;
        this.properties = new HashMap<>();
        this.isPropertiesSet = false;
    }

    /**
     * 判断当前请求是否有需要返回的数据。
     *
     * @return 表示是否有数据的 {@code boolean}。
     */
    public boolean hasData() {
        return !this.content.isEmpty();
    }

    /**
     * 读取数据。
     *
     * @return 表示已读取字节数据的 {@code byte[]}。
     * @throws NoSuchDataException 当没有数据时。
     */
    public byte[] getData() {
        // Another consumer may empty the queue between hasData and this call, so an empty queue
        // becomes a NoSuchDataException carrying the file name and the current sequence.
        try {
            return this.content.remove();
        } catch (NoSuchElementException e) {
            throw new NoSuchDataException(StringUtils.format("No data. [filename={0}, sequence={1}]",
                    this.fileName,
                    this.sequence.get()));
        }
    }
}
