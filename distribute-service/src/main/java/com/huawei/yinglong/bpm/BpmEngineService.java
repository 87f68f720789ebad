package com.huawei.yinglong.bpm;

import com.huawei.yinglong.bpm.dto.OperateCmd;
import com.huawei.yinglong.bpm.dto.ProcessActivity;
import com.huawei.yinglong.bpm.dto.ProcessActivityQueryDto;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessInstanceDto;

import java.util.List;
import java.util.Map;

/***
 * Process Engine Interface
 */
public interface BpmEngineService {
    /***
     *Create new process instance
     * @param processDefinitionKey process definition ID
     * @return Instance ID
     */
    String createProcessInstance(String processDefinitionKey);

    /***
     *Batch Delete Process Instance
     * @param instanceIds Process instance set
     */
    void deleteProcessInstance(List<String> instanceIds);

    /***
     * Modifying the instance properties is read-only
     * @param processDefinitionKeys process definition keys
     */
    void changeProcessInstanceReadOnly(List<String> processDefinitionKeys);

    /***
     *Start a process instance
     * @param instanceId process instance id
     */
    void startProcessInstance(String instanceId);

    /***
     * Set process instance business parameters
     * @param instanceId process instance ID
     * @param config business parameter
     */
    void setProcessInstanceContext(String instanceId, ProcessConfig config);

    /***
     * Query the started instance list by type
     * @param type process type
     * @return List of Instances
     */
    List<ProcessInstanceDto> queryAllProcessInstance(String type);

    /***
     * Is it possible to add startup instances with the same type?
     * @param processInstanceId process instance id
     * @return Conclusion
     */
    boolean canStartProcessInstance(String processInstanceId);

    /**
     * Start an instance without repetition
     *
     * @return Is any started instance allowed to start
     */
    boolean canStartProcessInstanceWithNoParallel();

    /***
     * Query instance through instance ID
     * @param instanceId process instance id
     * @return Process Instance Objects
     */
    ProcessInstanceDto queryProcessInstance(String instanceId);

    /***
     * Calculate progress of an instance
     * @param instanceId process instance id
     * @return progress
     */
    int calculateProgress(String instanceId);

    /***
     * Query detailed information about an activity through an instance ID
     * @param instanceId process instance id
     * @return Activity Details
     */
    ProcessActivity querySingleActivityByInstanceId(String instanceId);

    /***
     *Resume Activity
     */
    void retryProcessActivity(ProcessActivity activity);

    /***
     * Send a command to the activity
     */
    void retryProcessActivity(ProcessActivity activity, OperateCmd cmd);

    /***
     * Query activity details by query object
     * @param condition query object
     * @return Activity List
     */
    List<ProcessActivity> queryActivityDetail(ProcessActivityQueryDto condition);

    /***
     * Query process instance dynamic information
     * @param instanceId process instance id
     * @return Process Dynamic Information
     */
    Map<String, Object> queryProcessInstanceDynamicInfo(String instanceId);
}
