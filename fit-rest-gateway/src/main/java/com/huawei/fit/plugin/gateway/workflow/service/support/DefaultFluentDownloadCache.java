/*
 * Keeps one FluentDownloadCacheData per request id in a concurrent map. init creates the entry
 * bound to the response, or replaces it, which discards any earlier queue and sequence. The
 * getters and the finish flag read or update that entry, and clear drops it. Every method except
 * init and clear goes through requireCacheData, so calling them before init or after clear throws
 * NoSuchDataException naming the request id.
 */
package com.huawei.fit.plugin.gateway.workflow.service.support;

import com.huawei.fit.plugin.gateway.workflow.entity.FluentDownloadCacheData;
import com.huawei.fit.plugin.gateway.workflow.exception.NoSuchDataException;
import com.huawei.fit.plugin.gateway.workflow.service.FluentDownloadCache;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

/**
 * 表示 {@link FluentDownloadCache} 的默认实现。
 */
@Fitable
public class DefaultFluentDownloadCache implements FluentDownloadCache {
    /**
     * ConcurrentHashMap rejects null keys, so a null request id fails in every method here.
     */
    private final Map<String, FluentDownloadCacheData> requestIdCacheDataMappings = new ConcurrentHashMap<>();

    @Override
    public void init(String requestId, HttpServletResponse response) {
        this.requestIdCacheDataMappings.put(requestId, new FluentDownloadCacheData(response));
    }

    @Override
    public HttpServletResponse getResponse(String requestId) {
        return requireCacheData(requestId).getResponse();
    }

    @Override
    public AtomicInteger getSequence(String requestId) {
        return requireCacheData(requestId).getSequence();
    }

    @Override
    public void finishDownloading(String requestId) {
        // Only sets the flag; the entry and any queued chunks stay until clear is called.
        requireCacheData(requestId).setDownloadFinished(true);
    }

    @Override
    public boolean isFinished(String requestId) {
        return requireCacheData(requestId).isDownloadFinished();
    }

    @Override
    public void clear(String requestId) {
        this.requestIdCacheDataMappings.remove(requestId);
    }

    private FluentDownloadCacheData requireCacheData(String requestId) {
        return Validation.notNull(this.requestIdCacheDataMappings.get(requestId),
                () -> new NoSuchDataException(StringUtils.format("No cache data. [requestId={0}]", requestId)));
    }
}
