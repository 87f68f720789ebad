package com.huawei.yinglong.bpm.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * 流程实例查询条件，由查询参数绑定
 */
@Getter
@Setter
public class ProcessInstanceQueryDto {
    /**
     * 流程定义key，为空时查询全部类型
     */
    private String type;
}
