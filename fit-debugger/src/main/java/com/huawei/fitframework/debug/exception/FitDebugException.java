/*
 * Defines the unchecked exception the debugger raises, together with shared, pre-built instances
 * for its fixed failure cases. Each of these cases is thrown as the same object wherever it
 * arises.
 */
package com.huawei.fitframework.debug.exception;

import lombok.ToString;

/**
 * 描述：FIT 调试模块异常信息
 */
@ToString
public class FitDebugException extends RuntimeException {
    /**
     * Services throw these constants directly rather than creating new exceptions, so each one
     * carries the stack trace recorded when this class was first initialized.
     */
    public static final FitDebugException NO_FITABLE_FOUND = new FitDebugException("No fitable found");
    public static final FitDebugException NO_GENERIC_FOUND =
            new FitDebugException("No genericable method found, please check input");
    public static final FitDebugException UNKNOWN_CMD = new FitDebugException("Unrecognized command");
    public static final FitDebugException FILE_NOT_EXIST = new FitDebugException("File not exist");
    public static final FitDebugException LOAD_BANNER_FILE_ERROR = new FitDebugException("Load banner file error");
    public static final FitDebugException READ_FILE_ERROR = new FitDebugException("Read file error");
    public static final FitDebugException PARAM_CONVERT_ERROR = new FitDebugException("Parameters convert error");

    /**
     * Kept alongside the superclass message so the Lombok-generated toString prints it.
     */
    private final String message;

    /**
     * FIT 调试模块异常.
     *
     * @param message 异常信息
     */
    public FitDebugException(String message) {
        super(message);
        this.message = message;
    }
}
