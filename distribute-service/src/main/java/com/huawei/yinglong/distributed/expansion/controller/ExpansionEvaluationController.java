/*
 * Exposes REST endpoints under /expansion/evaluation in front of the storage and hardware
 * evaluation services and the expansion configuration and template services. Each handler logs,
 * forwards its arguments to one injected service and returns that service's Response. Where a
 * handler takes an evaluation type, the type selects the service. For confirmation and report
 * export, a combined type runs both sides in a fixed order and stops at the first failure reported
 * by ResponseUtil. Hardware detail and expansion config look records up by the composite key
 * taskId_devId.
 */
package com.huawei.yinglong.distributed.expansion.controller;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.distributed.expansion.entity.EvaluationType;
import com.huawei.yinglong.distributed.expansion.entity.request.ConfirmExpansionParams;
import com.huawei.yinglong.distributed.expansion.entity.request.ExportReportParam;
import com.huawei.yinglong.distributed.expansion.entity.request.ParseExpansionConfigParams;
import com.huawei.yinglong.drop.entity.item.entity.MultiRunningDetailDTO;
import com.huawei.yinglong.drop.entity.item.entity.ResultDetailDTO;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.ExportLldTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.ExportTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ParseLldTemplateByType;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.QueryTaskDetailParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.QueryTaskDetail;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.ConfirmExpansionInfo;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryDevice;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.QueryExpansionConfig;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiExpansionConfig;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.ExportReport;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.Inspect;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryItemResultDetail;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryItemRunningDetail;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/expansion/evaluation")
public class ExpansionEvaluationController {
    private static final Logger log = LoggerFactory.getLogger(ExpansionEvaluationController.class);
    /**
     * Subdirectory names for storage and hardware reports under the requested target directory,
     * e.g. /data/out gives /data/out/StorageEvaluation.
     */
    private static final String STORAGE_EVALUATION = "StorageEvaluation";
    private static final String HARDWARE_EVALUATION = "HardwareEvaluation";
    /**
     * Scene passed to the storage device query.
     */
    private static final String EXPANSION = "FsExpansion";

    @Fit(alias = "exportLldTemplate的实现")
    private ExportLldTemplate exportLldTemplate;
    /**
     * Hardware device query, used only when the type is HARDWARE; it shares its alias with
     * storageQueryImpl but is declared with the expansion QueryDevice type.
     */
    @Fit(alias = "queryDevice的实现")
    private QueryDevice hardwareQueryImpl;
    @Fit(alias = "parseLldTemplateByType的实现")
    private ParseLldTemplateByType parseLldTemplateByType;
    @Fit(alias = "queryExpansionConfig的实现")
    private QueryExpansionConfig queryExpansionConfig;
    /**
     * Hardware confirmation, run first when both sides are confirmed.
     */
    @Fit(alias = "硬件评估确认评估")
    private ConfirmExpansionInfo hardwareConfirmImpl;
    /**
     * Storage confirmation; in the combined case it runs only after the hardware confirmation did
     * not fail.
     */
    @Fit(alias = "confirmExpansionInfo的实现")
    private ConfirmExpansionInfo confirmExpansionInfo;
    /**
     * Hardware task detail query, addressed by the composite taskId_devId key.
     */
    @Fit(alias = "queryTaskDetail的实现")
    private QueryTaskDetail queryHardWareDetail;
    @Fit(alias = "queryItemRunningDetail的实现")
    private QueryItemRunningDetail queryItemRunningDetail;
    /**
     * 查询巡检结果详情
     */
    @Fit(alias = "queryItemResultDetail的实现")
    private QueryItemResultDetail queryItemResultDetail;
    /**
     * 查询集群设备
     */
    @Fit(alias = "queryDevice的实现")
    private com.huawei.yinglong.river.inspection.storage.distribution.inspect.QueryDevice storageQueryImpl;

    //存储报告导出
    @Fit(alias = "exportReport的实现")
    private ExportReport exportReport;

    @Fit(alias = "inspect的实现")
    private Inspect evaluationTask;

    /**
     * Hardware report exporter; it shares the alias of exportReport but has the deploy-helper
     * ExportReport type.
     */
    @Fit(alias = "exportReport的实现")
    private com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ExportReport hardwareReport;

    @Fit(alias = "exportTemplate的实现")
    private ExportTemplate exportTemplate;

    @GetMapping("devices")
    public Response<MultiStroageNodeDto> queryCluster(String taskId, EvaluationType evaluationType) {
        // Only HARDWARE uses the hardware query; STORAGE, ALL and a missing type all fall through
        // to the storage query.
        if (evaluationType == EvaluationType.HARDWARE) {
            return hardwareQueryImpl.process(taskId);
        }

        // The storage device query is scoped by the FsExpansion scene.
        return storageQueryImpl.process(taskId, EXPANSION);
    }

    /**
     * 查看巡检运行详情
     *
     * @param devId 设备Id
     * @param taskId 任务Id
     * @return 响应体
     */
    @GetMapping("storageEvaluationRunningDetail")
    public Response<MultiRunningDetailDTO> queryStorageEvaluationRunningDetail(String taskId, String devId) {
        return queryItemRunningDetail.process(taskId, devId);
    }

    @GetMapping("storageEvaluationResultDetail")
    public Response<ResultDetailDTO> queryEvaluationResultDetail(String taskId, String devId, String itemId) {
        return queryItemResultDetail.process(taskId, devId, itemId);
    }

    @GetMapping("hardwareDetail")
    public Response<MultiDeployTaskDetail> queryHardwareEvaluationRunningDetail(String taskId, String devId) {
        // The hardware task is addressed as taskId and devId joined by an underscore, e.g. t1 and
        // node2 give t1_node2.
        QueryTaskDetailParam param = QueryTaskDetailParam.builder()
                .taskId(String.join("_", taskId, devId))
                .subTaskIds(Collections.singletonList("version_check"))
                .build();

        return queryHardWareDetail.process(param);
    }

    @GetMapping("expansionInfo")
    public Response<MultiExpansionConfig> queryExpansionInfo(String taskId, String devId) {
        // Uses the same taskId_devId key as the hardware detail query.
        return queryExpansionConfig.process(String.join("_", taskId, devId));
    }

    @PostMapping("expansionConfig")
    public Response<ParseDetail> parseExpansionConfig(@RequestBody ParseExpansionConfigParams params) {
        log.info("[expansion evaluation] start to parse evaluate config, params : {}.", params);

        // The request fields go to the parser in the order id, config file, scene, device type.
        Response<ParseDetail> response = parseLldTemplateByType.process(
                params.getId(), params.getConfigFile(), params.getScene(), params.getDevType());

        log.info("[expansion evaluation] end to parse evaluate config, result : {}.", response);
        return response;
    }

    @PostMapping("confirmExpansionInfo")
    public Response<String> confirmExpansionInfo(@RequestBody ConfirmExpansionParams params) {
        log.info("[expansion evaluation] start to confirm evaluate info, params : {}.", params);

        Response<String> response;
        // The evaluation type must be non-null, since its methods are called directly.
        if (params.getEvaluationType().isHardware()) {
            response = hardwareConfirmImpl.process(params.getTaskId(), params.getDevId());
        } else if (params.getEvaluationType().isStorage()) {
            response = confirmExpansionInfo.process(params.getTaskId(), params.getDevId());
        } else {
            // A type that is neither hardware nor storage confirms both sides: hardware first,
            // then storage only if hardware did not fail, so the reply is either the hardware
            // failure or the storage result.
            response = hardwareConfirmImpl.process(params.getTaskId(), params.getDevId());
            if (!ResponseUtil.isFailed(response)) {
                response = confirmExpansionInfo.process(params.getTaskId(), params.getDevId());
            }
        }

        log.info("[expansion evaluation] end to confirm evaluate info, result : {}.", response);
        return response;
    }

    /**
     * Exports the LLD template into targetDir and returns the service's response as is.
     */
    @GetMapping("expansionTemplate")
    public Response<String> exportLldTemplate(String targetDir) {
        log.info("[expansion evaluation] start to export lld template, targetDir : {}.", targetDir);

        Response<String> response = exportLldTemplate.process(targetDir);

        log.info("[expansion evaluation] end to export lld template, result : {}.", response);
        return response;
    }

    @GetMapping("exportTemplate")
    public Response<String> exportTemplate(String targetDir, String scene) {
        log.info("[expansion evaluation] start to export template, targetDir : {}, scene : {}.", targetDir, scene);

        Response<String> response = exportTemplate.process(targetDir, scene);

        log.info("[expansion evaluation] end to export template, result : {}.", response);
        return response;
    }

    /**
     * Declared as Object, although every branch returns a Response<String>.
     */
    @PostMapping("report")
    public Object exportReport(@RequestBody ExportReportParam param) {
        log.info("[expansion evaluation] start to export report, params : {}.", param);

        String baseDir = param.getTargetDir();
        // Both paths are built before the type is checked, so targetDir must be non-null even for
        // a single-side export, e.g. /data/out gives /data/out/StorageEvaluation and
        // /data/out/HardwareEvaluation.
        Path storagePath = Paths.get(baseDir, STORAGE_EVALUATION);
        Path hardwarePath = Paths.get(baseDir, HARDWARE_EVALUATION);

        Response<String> response;
        if (param.getEvaluationType() == EvaluationType.STORAGE) {
            response = exportReport.process(param.getTaskId(), storagePath.toString());
        } else if (param.getEvaluationType() == EvaluationType.HARDWARE) {
            response = hardwareReport.process(param.getTaskId(), hardwarePath.toString());
        } else {
            // Any other type exports storage first and exports hardware only if storage did not
            // fail.
            response = exportReport.process(param.getTaskId(), storagePath.toString());
            if (!ResponseUtil.isFailed(response)) {
                response = hardwareReport.process(param.getTaskId(), hardwarePath.toString());
            }
            if (!ResponseUtil.isFailed(response)) {
                // When both exports succeed, the reply is replaced by a success carrying baseDir,
                // so the caller receives the parent directory instead of either service's own
                // result.
                response = ResponseUtil.success(baseDir);
            }
        }

        log.info("[expansion evaluation] end to export report, result : {}.", response);
        return response;
    }
}
