/*
 * Holds a process's task id, name, type, template, report directory and business map; reportDir
 * defaults to FilePathUtils' default report path.
 */
package com.huawei.yinglong.bpm.dto;

import com.huawei.yinglong.smartkit.base.util.FilePathUtils;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class ProcessConfig {
    private String taskId;
    private String name;
    private String type;
    private String templateId;
    private String reportDir = FilePathUtils.getDefaultReportPath();
    private Map<String, Object> business;
}
