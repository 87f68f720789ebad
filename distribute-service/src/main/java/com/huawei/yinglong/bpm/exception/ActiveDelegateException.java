/*
 * Carries an error code, a description and a suggestion alongside a runtime exception, so code
 * that catches it can read all three through the getters. The description also serves as the
 * exception message.
 */
package com.huawei.yinglong.bpm.exception;

/**
 * 流程活动执行异常，携带返回给前台的错误码、描述和建议
 */
public class ActiveDelegateException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int code;

    private final String description;

    private final String suggestion;

    /**
     * 构造流程活动执行异常
     *
     * @param code 错误码
     * @param description 错误描述
     * @param suggestion 处理建议
     */
    public ActiveDelegateException(int code, String description, String suggestion) {
        // Passing the description to super makes getMessage return the same text as
        // getDescription.
        super(description);
        this.code = code;
        this.description = description;
        this.suggestion = suggestion;
    }

    public int getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getSuggestion() {
        return this.suggestion;
    }
}
