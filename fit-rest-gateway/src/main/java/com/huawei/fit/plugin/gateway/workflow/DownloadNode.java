/*
 * Invokes a genericable through the download broker and turns the returned file into workflow
 * output. process reads the REST mapping and delegates to download. It reports code 200 with the
 * FileDescriptor under "file", or, on any exception, the configured default error code with an
 * error body built by HttpResponseHandler. download assembles a GenericInvokeContext from the
 * input values and checks that a returned file has both a name and content.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fit.hakuna.kernel.broker.client.GenericDownload;
import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeContext;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.workflow.service.HttpResponseHandler;
import com.huawei.fit.sdk.context.PutGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示普通的流式输出的流程处理节点。
 *
 */
@Slf4j
public class DownloadNode extends GlobalContextActivity {
    public static final String NAME = "Download";
    public static final String TAG = "Download";

    private final GenericDownload genericDownload;
    private final HttpResponseHandler responseHandler;
    /**
     * HTTP status reported for every failure in process; success always uses 200.
     */
    private final int defaultErrorCode;

    public DownloadNode(PutGlobalContext putGlobalContext, RemoveGlobalContext removeGlobalContext,
            JsonSerializer jsonSerializer, GenericDownload genericDownload, HttpResponseHandler responseHandler,
            int defaultErrorCode, String whiteHeaders) {
        super(putGlobalContext, removeGlobalContext, jsonSerializer, whiteHeaders);
        this.genericDownload = genericDownload;
        this.responseHandler = responseHandler;
        this.defaultErrorCode = defaultErrorCode;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        RestMapping restMapping = input.require("restMapping", RestMapping.class);
        String genericableId = restMapping.getGenericId();
        try {
            // A null file from the broker becomes an empty Optional, so the output still carries
            // code 200 but a null "file" value.
            FileDescriptor fileDescriptor = this.download(genericableId, input).orElse(null);
            return Output.builder().put("code", 200).put("file", fileDescriptor).build();
        } catch (Exception ex) {
            String data = responseHandler.handleError(genericableId, ex, restMapping);
            return Output.builder().put("code", this.defaultErrorCode).put("data", data).build();
        }
    }

    private Optional<FileDescriptor> download(String genericableId, Input input) {
        // params is looked up with require, unlike alias and workerId, which may come back null.
        List<String> params = input.require("params", List.class);
        log.debug("Prepare to download file. [genericableId={}, params={}]", genericableId, params);

        String alias = input.get("alias", String.class);
        String workerId = input.get("workerId", String.class);
        // A missing timeout falls back to the default InvokeContext timeout, and a missing retry
        // falls back to 0.
        long timeout = ObjectUtils.nullIf(input.get("timeout", Long.class),
                InvokeContext.defaultContext().timeout());
        long retry = ObjectUtils.nullIf(input.get("retry", Long.class), 0L);

        GenericInvokeContext genericInvokeContext = GenericInvokeContext.builder()
                .genericableId(genericableId)
                .params(params)
                .alias(alias)
                .workerId(workerId)
                .timeout(timeout)
                .retry(retry)
                .build();
        FileDescriptor file = this.genericDownload.process(genericInvokeContext);
        if (file == null) {
            log.warn("No file need to download. [genericableId={}]", genericableId);
            return Optional.empty();
        }
        // The debug log below dereferences getFileContent(), so these checks must run before it.
        Validation.notBlank(file.getFileName(), "No downloaded filename. [genericableId={0}]", genericableId);
        Validation.notNull(file.getFileContent(),
                "No downloaded file content. [genericableId={0}, filename={1}]",
                genericableId,
                file.getFileName());

        log.debug("Download file successfully. [filename={}, contentLength={}]",
                file.getFileName(),
                file.getFileContent().length);
        return Optional.of(file);
    }
}
