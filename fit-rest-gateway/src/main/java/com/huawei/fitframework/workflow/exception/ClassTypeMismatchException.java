/*
 * Signals that a stored value is not of the class a caller requested.
 */
package com.huawei.fitframework.workflow.exception;

/**
 * 为类型不匹配异常定义的数据类型。
 *
 */
public class ClassTypeMismatchException extends WorkflowException {

    public ClassTypeMismatchException(String message) {
        super(message);
    }
}
