/*
 * Parameters read from the BPM context for each execution. The handlers overwrite taskId from the
 * process instance id, and the size of devIds is the device total used to judge completion.
 */
package com.huawei.yinglong.distributed.installation.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 批量部署的参数
 */
@Setter
@Getter
public class SystemInstallationParam {
    private String taskId;

    private int currentStep;

    private int currentSubStep;

    private String isoX86Path;

    private String isoArmPath;

    private String timezone;

    private String cpuArchitecture;

    private List<String> devIds;

    private List<String> subTaskIds;

    private String workPath;

    private Map<String, Object> dataForFront = new HashMap<>();
}
