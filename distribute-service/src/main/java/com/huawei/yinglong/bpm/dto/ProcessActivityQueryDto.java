/*
 * Filter fields for BpmEngineService.queryActivityDetail; any field not set stays null.
 */
package com.huawei.yinglong.bpm.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessActivityQueryDto {
    private String instanceId;
    private List<String> levels;
    private String type;
    private String activityId;
    private String activityInstanceId;
    private String parentId;
}
