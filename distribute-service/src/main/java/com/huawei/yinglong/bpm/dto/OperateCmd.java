package com.huawei.yinglong.bpm.dto;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Command sent with retryProcessActivity; toString includes extras, so logs show their contents.
 */
@ToString
@Getter
@Setter
public class OperateCmd {
    // Operation command
    private String cmd;
    // Decompose operation types
    private String operateType;
    // The ID of the decomposed operation
    private String itemId;
    // Operation extension information
    private Map<String, Object> extras;
}
