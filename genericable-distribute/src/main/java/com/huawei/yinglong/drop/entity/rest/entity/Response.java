package com.huawei.yinglong.drop.entity.rest.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 接口统一应答，包含处理结果和返回数据
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Response<T> {
    /**
     * 处理结果，默认构造时为成功结果
     */
    @Builder.Default
    private Result result = new Result();

    /**
     * 返回数据
     */
    private T data;
}
