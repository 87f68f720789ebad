/*
 * Performs an ordinary genericable invocation and converts its string result, or its failure, into
 * workflow output. process calls route, which builds a GenericInvokeContext from the input and
 * invokes GenericInvokeV2. route rejects a null response, then passes the response through
 * HttpResponseHandler's convertResponse and handleCorrectResponse. Exceptions the
 * WebExceptionHandler recognises become its own HTTP code, body and headers. Everything else,
 * including a web exception whose handling itself fails, gets the configured default error code
 * and an error body from handleError.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV2;
import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeContext;
import com.huawei.fit.hakuna.system.exception.entity.WebResponse;
import com.huawei.fit.hakuna.system.shared.entity.StringResponse;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.workflow.service.HttpResponseHandler;
import com.huawei.fit.plugin.gateway.workflow.service.WebExceptionHandler;
import com.huawei.fit.sdk.context.PutGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示执行业务逻辑调用的流程处理节点。
 *
 */
@Slf4j
public class ExecuteNode extends GlobalContextActivity {
    public static final String NAME = "Execute";

    private final GenericInvokeV2 genericInvoke;
    private final HttpResponseHandler responseHandler;
    private final WebExceptionHandler webExceptionHandler;
    /**
     * Status used for all non-web failures; success uses 200 and web exceptions carry their own
     * code.
     */
    private final int defaultErrorCode;

    public ExecuteNode(PutGlobalContext putGlobalContext, RemoveGlobalContext removeGlobalContext,
            JsonSerializer jsonSerializer, GenericInvokeV2 genericInvoke, HttpResponseHandler responseHandler,
            WebExceptionHandler webExceptionHandler, int defaultErrorCode, String whiteHeaders) {
        super(putGlobalContext, removeGlobalContext, jsonSerializer, whiteHeaders);
        this.genericInvoke = genericInvoke;
        this.responseHandler = responseHandler;
        this.webExceptionHandler = webExceptionHandler;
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
            String result = this.route(genericableId, restMapping, input);
            return Output.builder().put("code", 200).put("data", result).build();
        } catch (Exception ex) {
            // The cast on the next line relies on isWebException accepting only FitException
            // instances.
            if (this.webExceptionHandler.isWebException(ex)) {
                return handleWebException(input, ObjectUtils.cast(ex), restMapping);
            }
            return handleException(restMapping, genericableId, ex);
        }
    }

    private Output handleWebException(Input input, FitException webException, RestMapping restMapping) {
        try {
            WebResponse webResponse = this.webExceptionHandler.handle(input, webException);
            return Output.builder()
                    .put("code", webResponse.getHttpCode())
                    .put("data", webResponse.getResponseBody())
                    .put("responseHeaders", webResponse.getResponseHeaders())
                    .build();
        } catch (Exception e) {
            // The original web exception, not the handling failure e, is logged at error level and
            // passed on to handleException. e itself appears only in the debug log.
            log.error("Fail to handle web exception. [handled exception code={}, handled exception msg={}]",
                    webException.getCode(),
                    webException.getMessage());
            log.debug(e.getClass().getName(), e);
            return handleException(restMapping, restMapping.getGenericId(), webException);
        }
    }

    private Output handleException(RestMapping restMapping, String genericableId, Exception ex) {
        String result = responseHandler.handleError(genericableId, ex, restMapping);
        return Output.builder().put("code", this.defaultErrorCode).put("data", result).build();
    }

    private String route(String genericableId, RestMapping restMapping, Input input) {
        // Unlike DownloadNode, params is read with get, so a missing value is passed on as null
        // into the invocation context.
        List<String> params = input.get("params", List.class);
        log.debug("Prepare to execute. [genericableId={}, params={}]", genericableId, params);
        GenericInvokeContext genericInvokeContext = getGenericInvokeContext(genericableId, params, input);
        // A null broker response is rejected here. process then sends it to the non-web error path
        // unless the handler recognises it as a web exception.
        StringResponse stringResponse = Validation.notNull(this.genericInvoke.process(genericInvokeContext),
                StringUtils.format("The response of generic invocation is null. [genericableId={0}]",
                        genericableId));
        // The response is converted using the REST mapping first, so handleCorrectResponse
        // receives the converted string.
        String response = this.responseHandler.convertResponse(stringResponse, restMapping);
        return this.responseHandler.handleCorrectResponse(genericableId, response);
    }

    private GenericInvokeContext getGenericInvokeContext(String genericId, List<String> params, Input input) {
        // Same defaults as DownloadNode: no timeout in the input means the default InvokeContext
        // timeout, and no retry means 0.
        long timeout = ObjectUtils.nullIf(input.get("timeout", Long.class),
                InvokeContext.defaultContext().timeout());
        String alias = input.get("alias", String.class);
        String workerId = input.get("workerId", String.class);
        Long retry = ObjectUtils.nullIf(input.get("retry", Long.class), 0L);
        return GenericInvokeContext.builder()
                .genericableId(genericId)
                .alias(alias)
                .workerId(workerId)
                .timeout(timeout)
                .params(params)
                .retry(retry)
                .build();
    }
}
