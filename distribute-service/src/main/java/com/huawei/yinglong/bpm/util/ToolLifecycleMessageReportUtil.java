/*
 * Reports the start of a process instance to the tool lifecycle reporting library: the instance
 * type is mapped to a deploy scene, whose feature id and tool name are sent together with a
 * service volume taken from the instance's configuration. A null instance or an unsupported type
 * is only logged, and nothing is reported.
 */
package com.huawei.yinglong.bpm.util;

import com.huawei.ism.tool.lifecycle.model.stm.StmReportMessage;
import com.huawei.ism.tool.lifecycle.util.StmReportUtil;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessInstanceDto;
import com.huawei.yinglong.bpm.entity.DeployScene;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 软件工具使用生命周期消息上报
 *
 */
public class ToolLifecycleMessageReportUtil {
    private static final Logger log = LoggerFactory.getLogger(ToolLifecycleMessageReportUtil.class);

    // 业务量默认为1
    private static final int DEFAULT_SERVICE_VOLUME = 1;

    private ToolLifecycleMessageReportUtil() {
    }

    /**
     * 上报tool业务开始
     *
     * @param processInstanceDto 开始的流程实例
     */
    public static void reportStmMessage(ProcessInstanceDto processInstanceDto) {
        if (processInstanceDto == null) {
            log.error("The current instance object is empty");
            return;
        }

        DeployScene deployScene = DeployScene.transferDeployScene(processInstanceDto.getType());
        if (deployScene == null) {
            log.error("current type {} not support", processInstanceDto.getType());
            return;
        }
        StmReportUtil.reportStmMessage(
                new StmReportMessage(deployScene.getFeatureId(),
                        buildServiceVolume(processInstanceDto.getProcessConfig())),
                deployScene.getToolName());
    }

    /**
     * 根据集群安装模式判断业务量，未输入或不存在时默认为1
     *
     * @param processConfig 当前实例的入参，可空
     * @return 当前服务业务量
     */
    private static int buildServiceVolume(Object processConfig) {
        // A config that is null or not a ProcessConfig, like an installMode that is missing or not
        // a list, falls back to a volume of 1.
        if (Objects.isNull(processConfig) || !(processConfig instanceof ProcessConfig)) {
            return DEFAULT_SERVICE_VOLUME;
        }

        Object installMode = ((ProcessConfig) processConfig).getBusiness().get("installMode");
        if (Objects.isNull(installMode) || !(installMode instanceof List)) {
            return DEFAULT_SERVICE_VOLUME;
        }
        // The volume is the number of entries in the installMode list, e.g. three listed modes
        // give 3; an empty list gives 0, not the default.
        return ((List) installMode).size();
    }
}
