/*
 * Signals missing download data: either an uncached request id or an empty chunk queue.
 */
package com.huawei.fit.plugin.gateway.workflow.exception;

import com.huawei.fitframework.exception.FitException;

/**
 * 表示请求数据不存在的异常。
 */
public class NoSuchDataException extends FitException {
    public NoSuchDataException(String message) {
        super(message);
    }
}
