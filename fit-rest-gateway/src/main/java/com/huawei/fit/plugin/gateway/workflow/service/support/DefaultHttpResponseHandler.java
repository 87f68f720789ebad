/*
 * Turns backend results and failures into gateway response text. Successful responses go through
 * convertResponse. If the mapping has a rule, the data goes to a Rule-Center rule through a broker
 * proxy of Execute; otherwise it is unwrapped locally. Errors go through handleError, which
 * unwraps invocation wrappers, tries the mapping's rule for a FitException, and otherwise falls
 * back to the failed-response converter. The rule environment and proxy timeout are fixed once in
 * the constructor and shared by every rule call. Converter failures are swallowed and replaced by
 * a fallback, while rule call failures are logged and propagate to the caller.
 */
package com.huawei.fit.plugin.gateway.workflow.service.support;

import com.huawei.fit.broker.server.ConvertFailedResponse;
import com.huawei.fit.broker.server.ConvertSuccessfulResponse;
import com.huawei.fit.hakuna.system.shared.entity.StringResponse;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.workflow.service.HttpResponseHandler;
import com.huawei.fitLab.matata.ruleEngine.rule.json.Execute;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.serialization.SerializationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 默认的 {@link HttpResponseHandler} 实现。
 */
@Slf4j
@Fitable
public class DefaultHttpResponseHandler implements HttpResponseHandler {
    private static final String ENVIRONMENT_DELIMITER = ",";

    // RuleCenter规则执行平台的响应数据规则引擎数据源
    private static final String RESPONSE_TEMPLATE = "/{\"$\":{0},\"$metadata\":/{\"code\":{1},\"message\":\"{2}\"/}/}";

    /**
     * Code and message placed in the template when a successful response is handed to a rule.
     */
    private static final int RESPONSE_CODE_OK = 0;
    private static final String RESPONSE_MSG_OK = "OK";
    private static final String RESPONSE_MSG_UNKNOWN = "Unknown";

    private final BrokerClient brokerClient;
    private final ConvertSuccessfulResponse convertSuccessfulResponse;
    private final ConvertFailedResponse convertFailedResponse;
    private final JsonSerializer serializer;
    /**
     * Environment name passed to every rule execution, chosen once in the constructor.
     */
    private final String ruleCenterEnvironment;
    private final long ruleExecutorTimeout;

    /**
     * 构建 {@link DefaultHttpResponseHandler} 类的实例。
     *
     * @param brokerClient 表示服务代理的 {@link BrokerClient}。
     * @param convertSuccessfulResponse 表示成功响应转换插件的接口 {@link ConvertSuccessfulResponse}。
     * @param convertFailedResponse 表示错误响应转换插件的接口 {@link ConvertFailedResponse}。
     * @param serializer 表示 JSON 序列化器的 {@link JsonSerializer}.
     * @param environment 表示当前运行环境的 {@link String}。
     * @param builtInEnvironments 表示以逗号分隔的内置环境名称的 {@link String}。
     * @param defaultRuleCenterEnvironment 表示默认规则环境分支名称的 {@link String}。
     * @param timeout 表示规则执行器超时时间的 {@link Integer}。
     */
    public DefaultHttpResponseHandler(BrokerClient brokerClient, @Fit ConvertSuccessfulResponse convertSuccessfulResponse,
            @Fit ConvertFailedResponse convertFailedResponse, @Fit JsonSerializer serializer,
            @Value("${worker.environment}") String environment,
            @Value("${worker.built-in-environments}") String builtInEnvironments,
            @Value("${matata.rule-center.default-environment}") String defaultRuleCenterEnvironment,
            @Value("${fitable.rule-executor.timeout}") Integer timeout) {
        this.brokerClient = brokerClient;
        this.convertSuccessfulResponse = convertSuccessfulResponse;
        this.convertFailedResponse = convertFailedResponse;
        this.serializer = serializer;
        log.info("Config worker.environment is {}.", environment);
        log.info("Config worker.built-in-environments is {}.", builtInEnvironments);
        log.info("Config matata.rule-center.default-environment is {}.", defaultRuleCenterEnvironment);
        Validation.notBlank(environment, "No environment. [config=worker.environment]");
        Validation.notBlank(builtInEnvironments,
                "No built-in environments. [config=worker.built-in-environments]");
        Validation.notBlank(defaultRuleCenterEnvironment,
                "No default Rule-Center environment. [config=matata.rule-center.default-environment]");
        // The worker environment is used only when it appears in the built-in list. For example,
        // with "dev,test" and environment "test" the rule environment is "test", while "prod"
        // falls back to the default environment.
        this.ruleCenterEnvironment = this.isContains(builtInEnvironments, environment) ? environment
                : defaultRuleCenterEnvironment;
        log.info("Worker environment of Rule-Center is {}.", this.ruleCenterEnvironment);
        this.ruleExecutorTimeout = ObjectUtils.nullIf(timeout, 3000);
        log.info("Rule executor timeout is {}.", this.ruleExecutorTimeout);
    }

    @Override
    public String handleError(String genericableId, Throwable throwable, RestMapping restMapping) {
        // A wrapper whose cause is itself is treated as unknown, which stops the recursion. A null
        // cause matches neither branch on the recursive call and reaches handleUnknownException,
        // whose log line covers a null throwable.
        if (throwable instanceof MethodInvocationException) {
            // 拆解MethodInvocationException递归拿到最原始的Throwable异常.
            Throwable cause = throwable.getCause();
            return throwable == cause
                    ? this.handleUnknownException(genericableId, throwable)
                    : this.handleError(genericableId, cause, restMapping);
        } else if (throwable instanceof FitException) {
            return this.handleFitException(genericableId, (FitException) throwable, restMapping);
        } else {
            return this.handleUnknownException(genericableId, throwable);
        }
    }

    private String handleFitException(String genericId, FitException ex, RestMapping restMapping) {
        log.warn("Handle fit exception step1: {}.", ex.getMessage());
        log.debug("Handle fit exception stack trace:", ex);

        log.warn("Handle fit exception step2: error code is {}, error message is {}.", ex.getCode(), ex.getMessage());
        String resp = null;

        // 当配置了规则时, 尝试通过规则处理异常信息
        if (restMapping != null && StringUtils.isNotBlank(restMapping.getRuleId())) {
            resp = this.applyTemplateIfPresent(null, restMapping.getRuleId(), ex);
        }

        return StringUtils.isNotBlank(resp) ? resp : this.handleIncorrectResponse(genericId, ex.getCode(), ex.getMessage());
    }

    private String handleUnknownException(String genericId, Throwable throwable) {
        log.warn("Handle non-fit exception: {}.", throwable != null
                ? throwable.getClass().getName() + ":" + throwable.getMessage()
                : "throwable is null");
        log.debug("Handle non-fit exception stack trace:", throwable);
        // Every non-FIT failure gets the same code and message, so the caller never sees the
        // original exception text.
        return this.handleIncorrectResponse(genericId, 0x7f000000, "unknown error");
    }

    private String applyTemplateIfPresent(String originalResponse, String ruleId, FitException exception) {
        Execute proxy;
        try {
            // A new proxy is obtained on each call, carrying the configured timeout in its invoke
            // context.
            proxy = this.brokerClient.getProxy(Execute.class, InvokeContext.builder().timeout(this.ruleExecutorTimeout).build());
            String template = this.buildTemplateDataSource(originalResponse, exception);
            return proxy.process(this.ruleCenterEnvironment, ruleId, template);
        } catch (Exception e) {
            // 记录具体报错并且重新抛错.
            log.warn("apply template rule failed. failed reason is: {}", ExceptionUtils.getReason(e));
            // Rethrowing after logging keeps the original failure for the caller of
            // convertResponse or handleError.
            throw e;
        }
    }

    /**
     * Picks the rule input: a non-blank response wins over the exception. With neither, the
     * template is filled with null data, code 0x7f000000 and message "Unknown".
     */
    private String buildTemplateDataSource(String originalResponse, FitException exception) {
        // 应用响应规则.
        if (StringUtils.isNotBlank(originalResponse)) {
            return StringUtils.format(RESPONSE_TEMPLATE, originalResponse, RESPONSE_CODE_OK, RESPONSE_MSG_OK);
        }
        // 应用异常规则.
        if (exception != null) {
            // Builds the same data shape as a map and lets the serializer write it. This way the
            // exception message is encoded by the serializer rather than placed raw inside the
            // text template.
            return this.serializeDataSource(exception.getCode(), exception.getMessage());
        }
        return StringUtils.format(RESPONSE_TEMPLATE, null, 0x7f000000, RESPONSE_MSG_UNKNOWN);
    }

    private String serializeDataSource(int code, String message) {
        Map<String, Object> data = new HashMap<>();
        data.put("$", null);
        data.put("$metadata", this.buildMetadata(code, message));
        return this.serializer.serialize(data);
    }

    private Object buildMetadata(int code, String message) {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("code", code);
        metadata.put("message", message);
        return metadata;
    }

    @Override
    public String handleCorrectResponse(String genericableId, String response) {
        try {
            // Any failure of the converter returns the response unchanged.
            return this.convertSuccessfulResponse.process(genericableId, response);
        } catch (Exception e) {
            return response;
        }
    }

    private String handleIncorrectResponse(String genericId, Integer errorCode, String errorMessage) {
        try {
            return this.convertFailedResponse.process(genericId, errorCode, errorMessage);
        } catch (Exception e) {
            // Fallback text joins code and message, for example "2130706432:unknown error" for an
            // unknown exception.
            return errorCode + ":" + errorMessage;
        }
    }

    @Override
    public String convertResponse(StringResponse response, RestMapping restMapping) {
        // 校验是否配置响应规则并处理
        if (this.hasResponseRule(restMapping)) {
            // 如果是字符串, 则进行序列化
            String data = this.isRawString(response) ? this.serializer.serialize(response.getData()) : response.getData();
            // A raw string is serialized to JSON first, so the rule receives JSON data. A non-raw
            // response is passed as it is.
            return this.applyTemplateIfPresent(data, restMapping.getRuleId(), null);
        }
        if (this.isRawString(response)) {
            return response.getData();
        }
        // Non-raw data is JSON text, so deserializing it as String unwraps an encoded string: the
        // quoted text "hi" becomes hi. Data that fails to deserialize as a String is returned
        // unchanged.
        try {
            return this.serializer.deserialize(response.getData(), String.class);
        } catch (SerializationException e) {
            return response.getData();
        }
    }

    private boolean isRawString(StringResponse response) {
        // A missing flag counts as not raw.
        return response.getIsRawString() == null ? false : response.getIsRawString();
    }

    private boolean hasResponseRule(RestMapping restMapping) {
        return restMapping != null && StringUtils.isNotBlank(restMapping.getRuleId());
    }

    private boolean isContains(String builtInEnvironments, String environment) {
        // Entries are not trimmed, so in "dev, test" the second entry is " test" and does not
        // match "test".
        List<String> builtInEnvironmentList = Arrays.asList(builtInEnvironments.split(ENVIRONMENT_DELIMITER));
        return builtInEnvironmentList.contains(environment);
    }
}
