/*
 * Lombok data holder for an error tied to a genericable and fitable id, with a code, message and
 * string properties.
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
public class WebExceptionInfo {
    private String genericableId;
    private String fitableId;
    private Integer code;
    private String detailMessage;
    private Map<String, String> properties;
}
