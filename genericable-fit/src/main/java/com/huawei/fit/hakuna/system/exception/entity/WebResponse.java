/*
 * Holds an HTTP status code, a header map and body text as one mutable value, with Lombok
 * generating accessors and a builder.
 */
package com.huawei.fit.hakuna.system.exception.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class WebResponse {
    private Integer httpCode;
    private Map<String,String> responseHeaders;
    private String responseBody;
}
