/*
 * Routes a FitException that names a custom handler to that handler. isWebException looks for the
 * "fitExceptionHandleId" property. handle then uses that property's value as a fitable id to get a
 * HandleWebException proxy. The proxy receives the exception's ids, code, message and remaining
 * properties, and its WebResponse is returned.
 */
package com.huawei.fit.plugin.gateway.workflow.service.support;

import com.huawei.fit.hakuna.system.exception.HandleWebException;
import com.huawei.fit.hakuna.system.exception.entity.WebExceptionInfo;
import com.huawei.fit.hakuna.system.exception.entity.WebResponse;
import com.huawei.fit.plugin.gateway.workflow.service.WebExceptionHandler;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.workflow.Input;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于处理用户自定义的 {@link FitException} 子类。
 */
@Fitable
public class DefaultWebExceptionHandler implements WebExceptionHandler {
    private final ProxyFactory proxyFactory;

    /**
     * 构造 {@link DefaultWebExceptionHandler} 类的新实例。
     *
     * @param proxyFactory 服务代理工厂的 {@link ProxyFactory}。
     */
    public DefaultWebExceptionHandler(@Fit ProxyFactory proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    @Override
    public boolean isWebException(Exception ex) {
        // Only a FitException carrying the handle-id key counts. The key's value is not checked
        // here, so a blank value passes this test and fails later in getExceptionHandleId.
        return ex instanceof FitException && ((FitException) ex).getProperties().containsKey("fitExceptionHandleId");
    }

    @Override
    public WebResponse handle(Input input, FitException ex) {
        HandleWebException proxy = proxyFactory.getBrokerClient()
                .getProxyByFitableId(HandleWebException.class, this.getExceptionHandleId(ex));
        return proxy.process(this.buildWebExceptionInfo(ex));
    }

    private String getExceptionHandleId(FitException ex) {
        // Throws with the given message when the id is blank, and otherwise returns it for the
        // fitable lookup.
        return Validation.notBlank(ex.getProperties().get("fitExceptionHandleId"),
                "Handle id of custom exception cannot be blank.");
    }

    private WebExceptionInfo buildWebExceptionInfo(FitException ex) {
        return WebExceptionInfo.builder()
                .fitableId(ex.getFitableId())
                .code(ex.getCode())
                .genericableId(ex.getGenericableId())
                .properties(this.getExceptionInfoProperties(ex))
                .detailMessage(ex.getMessage())
                .build();
    }

    private Map<String, String> getExceptionInfoProperties(FitException ex) {
        // Works on a new map, so removing the routing key leaves the exception's own properties
        // untouched.
        Map<String, String> properties = new HashMap<>(ex.getProperties());
        properties.remove("fitExceptionHandleId");
        return properties;
    }
}
