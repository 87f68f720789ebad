/*
 * Builds an instance view from a historic process instance and then refines it from the instance's
 * variables. updateVariable replaces the status for instances still running or paused, and fills
 * start time, end time and context. updateReadOnly and updateProgress set the remaining fields.
 * Each update returns this, so the calls can be chained after from.
 */
package com.huawei.yinglong.bpm.dto;

import static com.huawei.yinglong.bpm.constant.BpmConstants.PROCESS_CONTEXT_VAR;
import static com.huawei.yinglong.bpm.constant.BpmConstants.PROCESS_END_TIME_VAR;
import static com.huawei.yinglong.bpm.constant.BpmConstants.PROCESS_START_TIME_VAR;
import static com.huawei.yinglong.bpm.constant.BpmConstants.PROCESS_STATUS_VAR;

import com.huawei.yinglong.bpm.engine.BpmnExtension;
import com.huawei.yinglong.smartkit.base.util.ObjectMapperUtils;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.camunda.bpm.engine.history.HistoricProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process instance DTO
 */
@Setter
@Getter
public class ProcessInstanceDto {
    private static final Logger log = LoggerFactory.getLogger(ProcessInstanceDto.class);
    // id
    private String id;

    // business name
    private String name;

    // Process type
    private String type;

    // Instance status
    private ProcessStatus status;

    // Is it read-only?
    private boolean readOnly;

    // Instance Progress
    private int progress;

    // Exception message
    private String errMsg;

    // Remaining time (seconds)
    private int remainTime;

    // Creation time (time stamp)
    private long createTime;

    // Start time (timestamp)
    private long startTime;

    // Lasting time (seconds)
    private long durationTime;

    // End time (timestamp)
    private long endTime;

    // Process workpath
    private String workPath;

    // Process Context Parameters
    private Object processConfig;

    public static ProcessInstanceDto from(HistoricProcessInstance instance) {
        ProcessInstanceDto processInstanceDto = new ProcessInstanceDto();
        processInstanceDto.setId(instance.getId());
        processInstanceDto.setName(instance.getBusinessKey());
        processInstanceDto.setType(instance.getProcessDefinitionKey());
        processInstanceDto.setStatus(ProcessStatus.from(instance.getState()));
        // The engine's start time becomes createTime; startTime is filled only later, from the
        // startTime variable.
        processInstanceDto.setCreateTime(instance.getStartTime().getTime());
        // Ended instances use the engine's duration truncated to whole seconds, so 2500 ms gives
        // 2. Running instances have a null duration and get a value computed from the start time.
        if (instance.getDurationInMillis() != null) {
            processInstanceDto.setDurationTime(instance.getDurationInMillis() / 1000);
        } else {
            processInstanceDto.setDurationTime(BpmnExtension.calDurationTime(instance.getStartTime().getTime()));
        }
        if (instance.getEndTime() != null) {
            processInstanceDto.setEndTime(instance.getEndTime().getTime());
        }
        return processInstanceDto;
    }

    public ProcessInstanceDto updateVariable(Map<String, Object> variables) {
        // Only RUNNING or PAUSE, which come from ACTIVE, SUSPENDED or unknown engine states, defer
        // to the status variable, and a missing variable yields RUNNING. The cast expects that
        // variable to hold a ProcessStatus, not a string.
        if (this.status == ProcessStatus.RUNNING || this.status == ProcessStatus.PAUSE) {
            this.status = (ProcessStatus) variables.getOrDefault(PROCESS_STATUS_VAR, ProcessStatus.RUNNING);
        }
        this.startTime = ObjectMapperUtils.transKey(variables, Long.class,
                PROCESS_START_TIME_VAR, this.startTime);
        // An end time already set from the engine wins; the endTime variable is used only while
        // endTime is still 0.
        if (this.endTime == 0) {
            this.endTime = ObjectMapperUtils.transKey(variables, Long.class,
                    PROCESS_END_TIME_VAR, this.endTime);
        }
        // Context defaults to an empty string, not null, when the variable is absent.
        this.processConfig = variables.getOrDefault(PROCESS_CONTEXT_VAR, "");
        return this;
    }

    public ProcessInstanceDto updateReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public ProcessInstanceDto updateProgress(int progress) {
        this.progress = progress;
        return this;
    }
}
