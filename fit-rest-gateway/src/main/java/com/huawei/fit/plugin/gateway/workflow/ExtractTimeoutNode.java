/*
 * Decides the invocation timeout in milliseconds and publishes it as "timeout". A
 * "fit.system.timeout" entry in the "context" input, given in seconds, wins over the
 * execution-timeout header found in the "systemHeader" map from ExtractSystemHeaderNode. When
 * neither is present, the default InvokeContext timeout is used. The result from any source is
 * capped at the configured maximum, and an unparseable value becomes a FitException.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.plugin.gateway.enums.FitHttpHeader;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 提取超时时间
 */
@Slf4j
public class ExtractTimeoutNode extends AbstractActivity {
    /**
     * 表示节点名称。
     */
    public static final String NAME = "Extract Timeout";

    /**
     * Context key whose value is in seconds and may be fractional.
     */
    private static final String CONTEXT_KEY_TIMEOUT = "fit.system.timeout";

    /**
     * Cap in milliseconds, applied after the source is chosen, so it also limits the default.
     */
    private final long maxExecutionTimeout;

    /**
     * 使用超时时间最大值构造 {@link ExtractTimeoutNode} 对象。
     *
     * @param maxExecutionTimeout 表示超时时间最大值的 {@code long}。
     */
    public ExtractTimeoutNode(long maxExecutionTimeout) {
        this.maxExecutionTimeout = maxExecutionTimeout;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        Map<String, String> systemHeaders = input.require("systemHeader", Map.class);
        Map<String, String> context = input.require("context", Map.class);
        long timeout = getTimeout(systemHeaders, context);
        return Output.builder().put("timeout", timeout).build();
    }

    private long getTimeout(Map<String, String> systemHeaders, Map<String, String> context) {
        long timeout;
        // Precedence runs context first, then header, then default; only the first source present
        // is parsed.
        if (context.containsKey(CONTEXT_KEY_TIMEOUT)) {
            timeout = getTimeoutFromContext(context);
        } else if (systemHeaders.containsKey(FitHttpHeader.EXECUTION_TIMEOUT.getCode())) {
            timeout = getTimeoutFromHeader(systemHeaders);
        } else {
            timeout = InvokeContext.defaultContext().timeout();
        }
        // Only an upper cap is applied; zero or negative values pass through. For example, a
        // header of 90000 with a maximum of 60000 gives 60000.
        if (timeout > maxExecutionTimeout) {
            log.info("Timeout is greater than MAX timeout config, use max value instead. [customTimeout={}, "
                    + "maxTimeout={}]", timeout, this.maxExecutionTimeout);
            timeout = maxExecutionTimeout;
        }
        return timeout;
    }

    private long getTimeoutFromContext(Map<String, String> context) {
        try {
            // 上下文中的超时时间以秒为单位，转换为毫秒
            return Double.valueOf(Double.parseDouble(context.get(CONTEXT_KEY_TIMEOUT)) * 1000).longValue();
        } catch (NumberFormatException e) {
            throw new FitException(StringUtils.format("Invalid timeout value in context. [key={0}, timeout={1}]",
                    CONTEXT_KEY_TIMEOUT,
                    context.get(CONTEXT_KEY_TIMEOUT)));
        }
    }

    private long getTimeoutFromHeader(Map<String, String> headers) {
        try {
            // The header is used as milliseconds and must be an integer string, so "1.5" fails
            // here even though the context value accepts it.
            return Long.parseLong(headers.get(FitHttpHeader.EXECUTION_TIMEOUT.getCode()));
        } catch (NumberFormatException e) {
            throw new FitException(StringUtils.format("Invalid timeout value in header. [key={0}, timeout={1}]",
                    FitHttpHeader.EXECUTION_TIMEOUT.getCode(),
                    headers.get(FitHttpHeader.EXECUTION_TIMEOUT.getCode())));
        }
    }
}
