/*
 * 替代说明：本文件替代厂商内部加密基础库（com.huawei.encryptbase）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.encryptbase.exception;

/**
 * 加解密处理异常
 */
public class ProcessEncryptException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * 构造加解密处理异常
     *
     * @param message 异常信息
     * @param cause 原因
     */
    public ProcessEncryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
