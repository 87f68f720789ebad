package com.huawei.fitframework.workflow.exception;

/**
 * 表示编排执行过程中发生的异常。
 *
 */
public class WorkflowException extends RuntimeException {
    /**
     * 使用异常信息初始化 {@link WorkflowException} 的新实例。
     *
     * @param message 表示异常信息的 {@link String}。
     */
    public WorkflowException(String message) {
        super(message);
    }
}
