package com.huawei.fitframework.broker.serialization;

import com.huawei.fit.sdk.context.entity.GlobalContext;

import lombok.Getter;
import lombok.Setter;

/**
 * 包装通信中返回的数据，内容包括 data, code, msg 和 errorType。
 *
 */
public class FitResponse<T> {
    /**
     * 表示未知错误的错误码。
     */
    public static final int CODE_UNKNOWN = -1;

    /**
     * 表示未知错误的错误信息。
     */
    public static final String MSG_UNKNOWN = "unknown error";

    /**
     * 表示成功的错误码。
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 表示成功的错误信息。
     */
    public static final String MSG_SUCCESS = "success";

    /**
     * errorType used by the fail overloads that take no type.
     */
    private static final String FIT_BIZ_EXCEPTION = "FitBizException";

    @Getter
    private T data;

    @Getter
    private Integer code;

    @Getter
    private String msg;

    @Getter
    private String errorType;

    @Getter
    @Setter
    private GlobalContext context;

    /**
     * Private, so instances come only from the success and fail factories.
     */
    private FitResponse() {}

    /**
     * 判断调用是否一切顺利。
     *
     * @return 表示是否一切顺利的 {@code boolean}。
     */
    public final boolean isSuccess() {
        // code is an Integer and is unboxed here. Both factories always set it, and a null code
        // would throw NullPointerException.
        return this.code == CODE_SUCCESS;
    }

    /**
     * 判断调用是否不顺利。
     *
     * @return 表示是否不顺利的 {@code boolean}。
     */
    public final boolean notSuccess() {
        return !this.isSuccess();
    }

    /**
     * 创建不含结果数据的执行成功的 {@link FitResponse}。
     *
     * @param <T> 表示执行成功的返回值类型的 {@link T}。
     * @return 表示执行成功的 {@link FitResponse}。
     */
    public static <T> FitResponse<T> success() {
        return success(null);
    }

    /**
     * 创建包含结果数据的执行成功的 {@link FitResponse}。
     *
     * @param data 表示结果数据的 {@link T}。
     * @param <T> 表示执行成功的返回值类型的 {@link T}。
     * @return 表示执行成功的 {@link FitResponse}。
     */
    public static <T> FitResponse<T> success(T data) {
        // Success always carries code 0, "success" and errorType "None". context is not set here.
        FitResponse<T> response = new FitResponse<>();
        response.data = data;
        response.code = CODE_SUCCESS;
        response.msg = MSG_SUCCESS;
        response.errorType = "None";
        return response;
    }

    /**
     * 通过默认错误码和异常信息创建 {@link FitResponse}。
     *
     * @param <T> 表示执行成功的返回值类型的 {@link T}。
     * @return 表示执行失败的 {@link FitResponse}。
     */
    public static <T> FitResponse<T> fail() {
        return fail(CODE_UNKNOWN, MSG_UNKNOWN, FIT_BIZ_EXCEPTION);
    }

    /**
     * 通过默认错误码和给定异常信息创建 {@link FitResponse}。
     *
     * @param errorMsg 表示异常信息的 {@link String}。
     * @param <T> 表示执行成功的返回值类型的 {@link T}。
     * @return 表示执行失败的 {@link FitResponse}。
     */
    public static <T> FitResponse<T> fail(String errorMsg) {
        return fail(CODE_UNKNOWN, errorMsg, FIT_BIZ_EXCEPTION);
    }

    /**
     * 通过错误码，异常信息创建 {@link FitResponse}。
     *
     * @param errCode 表示错误码的 {@code int}。
     * @param errorMsg 表示异常信息的 {@link String}。
     * @param <T> 表示执行成功的返回值类型的 {@link T}。
     * @return 表示执行失败的 {@link FitResponse}。
     */
    public static <T> FitResponse<T> fail(int errCode, String errorMsg) {
        return fail(errCode, errorMsg, FIT_BIZ_EXCEPTION);
    }

    /**
     * 通过错误码，异常信息和异常类型创建 {@link FitResponse}。
     *
     * @param errCode 表示错误码的 {@code int}。
     * @param errorMsg 表示异常信息的 {@link String}。
     * @param errorType 表示异常类型的 {@link String}。
     * @param <T> 表示执行成功的返回值类型的 {@link T}。
     * @return 表示执行失败的 {@link FitResponse}。
     */
    public static <T> FitResponse<T> fail(int errCode, String errorMsg, String errorType) {
        // Failure leaves data null. fail() and fail(String) use code -1, and only fail(String)
        // lets the message differ.
        FitResponse<T> response = new FitResponse<>();
        response.code = errCode;
        response.msg = errorMsg;
        response.errorType = errorType;
        return response;
    }
}
