package com.huawei.fit.broker.server.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 表示 multipart 请求体中的一个部分。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class Multipart {
    /**
     * 部分的名称
     */
    private String name;

    /**
     * 上传的文件名，非文件部分为空
     */
    private String fileName;

    /**
     * 部分的内容
     */
    private byte[] content;
}
