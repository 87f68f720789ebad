/*
 * Builds Response objects whose Result carries code 0 for success or 1 for failure, and reads that
 * code back to classify a response.
 */
package com.huawei.yinglong.bpm.util;

import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.rest.entity.Result;

/**
 * 返回response工具类
 *
 */
public class ResponseUtil {
    private static  final int SUCCESS = 0;
    private static  final int FAILED_CODE = 1;

    /**
     * 请求处理异常返回response
     *
     * @param description 描述信息
     * @param suggestion 建议
     */
    public static <T> Response<T> failed(String description, String suggestion) {
        // No data is set, so the response carries only the failure result with the given texts.
        return Response.<T>builder().result(failedResult(description, suggestion)).build();
    }

    /**
     * 请求处理异常返回response
     *
     * @param data 异常数据
     */
    public static <T> Response<T> failed(T data) {
        // The failure result here carries empty description and suggestion strings next to the
        // data.
        return Response.<T>builder().result(failedResult()).data(data).build();
    }

    /**
     * 请求处理成功返回response
     *
     * @param data 返回数据
     */
    public static <T> Response<T> success(T data) {
        return Response.<T>builder().result(successResult()).data(data).build();
    }

    /**
     * 请求处理成功返回response
     *
     */
    public static <T> Response<T> success() {
        return Response.<T>builder().result(successResult()).build();
    }

    /**
     * 判断response是否为失败
     *
     */
    public static boolean isFailed(Response<?> response) {
        // Only code 1 counts as failed and only code 0 as successful, so a response with any other
        // code passes neither check.
        return response.getResult().getCode() == FAILED_CODE;
    }

    /**
     * 判断response是否为成功
     *
     */
    public static boolean isSuccess(Response<?> response) {
        return response.getResult().getCode() == SUCCESS;
    }

    private static Result failedResult(String description, String suggestion) {
        return Result.builder().code(FAILED_CODE).description(description).suggestion(suggestion).build();
    }

    private static Result failedResult() {
        return failedResult("", "");
    }

    private static Result successResult() {
        // Success results set only the code, leaving description and suggestion unset.
        return Result.builder().code(SUCCESS).build();
    }
}
