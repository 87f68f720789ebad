/*
 * 替代说明：本文件替代存储后端构造应答的方式，后端不在本工程中；这里按工具的判断规则给出应答：结果码 0 为成功，1 为失败。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.rest.entity.Result;

/**
 * 表示存储后端替身的应答工具。
 */
final class Responses {
    private Responses() {}

    /**
     * 构造成功的应答。
     *
     * @param data 表示应答数据的 {@link T}。
     * @param <T> 表示应答数据的类型。
     * @return 表示结果码为 0 的 {@link Response}{@code <}{@link T}{@code >}。
     */
    static <T> Response<T> success(T data) {
        return Response.<T>builder().result(Result.builder().code(0).build()).data(data).build();
    }

    /**
     * 构造失败的应答。
     *
     * @param description 表示失败原因的 {@link String}。
     * @param <T> 表示应答数据的类型。
     * @return 表示结果码为 1 的 {@link Response}{@code <}{@link T}{@code >}。
     */
    static <T> Response<T> failed(String description) {
        return failed(description, null);
    }

    /**
     * 构造带数据的失败应答。
     *
     * @param description 表示失败原因的 {@link String}。
     * @param data 表示应答数据的 {@link T}。
     * @param <T> 表示应答数据的类型。
     * @return 表示结果码为 1 的 {@link Response}{@code <}{@link T}{@code >}。
     */
    static <T> Response<T> failed(String description, T data) {
        return Response.<T>builder()
                .result(Result.builder().code(1).description(description).suggestion("").build())
                .data(data)
                .build();
    }
}
