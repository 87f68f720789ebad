package com.huawei.fit.plugin.gateway.workflow.service;

import com.huawei.fit.hakuna.system.exception.entity.WebResponse;
import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.workflow.Input;

/**
 * 表示 Web 异常处理器。
 */
@Genericable
public interface WebExceptionHandler {
    /**
     * 判断异常是否为 Web 统一异常。
     *
     * @param exception 表示需要判断的异常的 {@link Exception}。
     * @return 表示是否为 Web 统一异常的 {@code boolean}。
     */
    boolean isWebException(Exception exception);

    /**
     * 处理 Web 统一异常。
     *
     * @param input 表示异常发生的工作流输入的 {@link Input}。
     * @param exception 表示异常信息的 {@link FitException}。
     * @return 表示被处理后的异常的 {@link WebResponse}。
     */
    WebResponse handle(Input input, FitException exception);
}
