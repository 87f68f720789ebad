/*
 * Starts a streaming download for the mapped genericable and waits until FluentDownloadCache
 * reports the request finished, then routes the workflow to "Stop". Before calling DownloadV2, it
 * sets octet-stream response headers and initializes the cache entry for the request id produced
 * by GenerateRequestIdNode. The finally block clears that entry once the try block is entered. A
 * FitException, including the local timeout, becomes an error response routed to "Write Response":
 * WebExceptionHandler handles web exceptions, and HttpResponseHandler builds a 500 body for the
 * rest.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.hakuna.system.exception.entity.WebResponse;
import com.huawei.fit.hakuna.system.file.downloader.client.DownloadV2;
import com.huawei.fit.hakuna.system.file.downloader.client.entity.DownloadRequestV2;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.workflow.service.FluentDownloadCache;
import com.huawei.fit.plugin.gateway.workflow.service.HttpResponseHandler;
import com.huawei.fit.plugin.gateway.workflow.service.WebExceptionHandler;
import com.huawei.fit.sdk.context.PutGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.ThreadUtils;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * 流式下载节点
 */
@Slf4j
public class FluentDownloadNode extends GlobalContextActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Fluent Download";

    /**
     * 表示节点 {@link #NAME 名称} 的标签。
     */
    public static final String TAG = "Streaming Download";

    /**
     * Keyed by request id; tells this node when the download for a request has finished.
     */
    private final FluentDownloadCache downloadCache;
    private final DownloadV2 clientDownloader;
    private final WebExceptionHandler webExceptionHandler;
    private final HttpResponseHandler responseHandler;

    /**
     * The global-context operations, serializer and whiteHeaders go to GlobalContextActivity; the
     * other dependencies serve the download and error handling.
     */
    public FluentDownloadNode(PutGlobalContext putGlobalContext, RemoveGlobalContext removeGlobalContext,
            JsonSerializer jsonSerializer, FluentDownloadCache downloadCache, DownloadV2 clientDownloader,
            WebExceptionHandler webExceptionHandler, HttpResponseHandler responseHandler, String whiteHeaders) {
        super(putGlobalContext, removeGlobalContext, jsonSerializer, whiteHeaders);
        this.downloadCache = downloadCache;
        this.clientDownloader = clientDownloader;
        this.webExceptionHandler = webExceptionHandler;
        this.responseHandler = responseHandler;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        RestMapping restMapping = input.require("restMapping", RestMapping.class);
        String genericableId = restMapping.getGenericId();
        // Expected to hold the per-argument JSON strings published by ExtractParamNode.
        List<String> params = input.get("params", List.class);
        HttpServletResponse response = input.require("response", HttpServletResponse.class);
        // Headers are set before anything is streamed, because a servlet response ignores header
        // changes once it is committed.
        this.initResponseProperties(response);
        String requestId = input.require("requestId", String.class);
        // Called before the try block, so if init throws, the finally clear does not run for this
        // id.
        downloadCache.init(requestId, response);
        try {
            String alias = input.get("alias", String.class);
            String workerId = input.get("workerId", String.class);
            // Falls back to the default InvokeContext timeout and a retry count of 0 when earlier
            // nodes published no value.
            long timeout = ObjectUtils.nullIf(input.get("timeout", Long.class), InvokeContext.defaultContext()
                    .timeout());
            long retry = ObjectUtils.nullIf(input.get("retry", Long.class), 0L);
            // The params are joined with commas inside brackets to form a JSON array string; for
            // example, the elements 1 and "a" give [1,"a"].
            DownloadRequestV2 request = DownloadRequestV2.builder()
                    .genericableId(genericableId)
                    .params(params.stream().collect(Collectors.joining(",", "[", "]")))
                    .alias(alias)
                    .workerId(workerId)
                    .timeout(timeout)
                    .requestId(requestId)
                    .retry(retry)
                    .build();
            // The deadline is set before process is called, so time spent inside process counts
            // against the timeout.
            long deadLine = System.currentTimeMillis() + timeout;
            // Completion is detected through the cache rather than from this call returning, which
            // is why the loop below polls.
            clientDownloader.process(request);
            // Polls about once per millisecond; checkTimeout throws a FitException once the
            // deadline passes, and the catch below handles it.
            while (!downloadCache.isFinished(requestId)) {
                checkTimeout(genericableId, timeout, deadLine);
                ThreadUtils.sleep(1L);
            }
            // "Stop" skips writing a response, since the body has already gone to the client
            // through the stream.
            return Output.builder().put("nextNodeName", "Stop").build();
        } catch (FitException e) {
            if (this.webExceptionHandler.isWebException(e)) {
                // The handler's HTTP code, body and headers are passed on unchanged for the
                // response writer.
                WebResponse webResponse = this.webExceptionHandler.handle(input, e);
                return Output.builder()
                        .put("nextNodeName", "Write Response")
                        .put("code", webResponse.getHttpCode())
                        .put("data", webResponse.getResponseBody())
                        .put("responseHeaders", webResponse.getResponseHeaders())
                        .build();
            } else {
                // Other FitExceptions always map to status 500, with a body built by
                // HttpResponseHandler.
                return Output.builder()
                        .put("code", 500)
                        .put("data", this.responseHandler.handleError(genericableId, e, restMapping))
                        .put("nextNodeName", "Write Response")
                        .build();
            }
        } finally {
            // Runs on success, on a handled FitException and on any other exception, which still
            // propagates after the cache entry is cleared.
            downloadCache.clear(requestId);
        }
    }

    private void initResponseProperties(HttpServletResponse response) {
        // StandardCharsets.UTF_8.displayName() yields "UTF-8".
        response.setCharacterEncoding(StandardCharsets.UTF_8.displayName());
        response.setHeader("Accept-Ranges", "bytes");
        response.setHeader("Content-Type", "application/octet-stream");
    }

    private void checkTimeout(String genericableId, long timeout, long deadLine) {
        // The check is strictly greater, so a call exactly at the deadline still waits another
        // cycle.
        if (System.currentTimeMillis() > deadLine) {
            String message = StringUtils.format("Fail to download: timeout. [genericableId={0}, timeout={1}]",
                    genericableId,
                    timeout);
            throw new FitException(message);
        }
    }
}
