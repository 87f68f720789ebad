/*
 * Static helper that settles a Camunda external task from a REST response. A result code of zero
 * completes the task. Any other code records a failed activity result and reports the failure
 * through the BPM context service.
 */
package com.huawei.yinglong.distributed.deploy.util;

import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.deploy.entity.NetworkInitActiveResult;
import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;

/**
 * 给接口回应赋值的工具
 */
public final class ResultUtils {

    private static final int SUCCESS_CODE = 0;

    /**
     * 根据响应来更新结果
     *
     * @param externalTask external任务
     * @param externalTaskService external任务服务
     * @param response 响应
     * @param bpmContextService service
     */
    public static void updateResult(ExternalTask externalTask, ExternalTaskService externalTaskService,
        Response<String> response, BpmContextService bpmContextService) {
        // Only code 0 counts as success; a code of 1, for example, takes the failure branch.
        if (response.getResult().getCode() == SUCCESS_CODE) {
            externalTaskService.complete(externalTask);
        } else {
            NetworkInitActiveResult result = NetworkInitActiveResult.builder()
                .status(ResultStatus.FAILED)
                .errMsg(response.getResult().getDescription())
                .build();
            // Stores the failed status and the response description under the task's execution id,
            // then signals the failed invocation.
            bpmContextService.updateActivityResult(externalTask.getExecutionId(), result);
            bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
        }
    }

    /**
     * Private constructor that throws, so even reflective instantiation fails.
     */
    private ResultUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
