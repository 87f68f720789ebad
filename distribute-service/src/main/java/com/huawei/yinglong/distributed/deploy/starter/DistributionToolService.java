/*
 * Lifecycle hooks that the tool framework calls on this service. It reports no products, tells
 * whether any process instance of the current scene is running, marks instances of every scene's
 * processes read-only once the application is ready, and on shutdown removes certificates,
 * releases the running lock and writes an operation log.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.ism.tool.operalogmanager.util.OperaLogUtil;
import com.huawei.yinglong.bpm.BpmEngineService;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.smartkit.frame.ToolManageService;
import com.huawei.yinglong.smartkit.frame.entity.BaseProduct;
import com.huawei.yinglong.smartkit.frame.util.CertsUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 分布式部署工具控制类
 *
 */
@Component
@Fitable
public class DistributionToolService implements ToolManageService {
    /**
     * 工作流引擎服务
     */
    @Autowired
    private BpmEngineService bpmEngineService;

    @Override
    public List<? extends BaseProduct> getSupportProducts() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasRunningTask() {
        // Only the current scene's process keys are queried, for example the three expansion keys
        // when jsonScene matches nothing. A single RUNNING instance is enough to return true.
        return RouteSelector.getCamundaTasks().stream()
                .map(bpmEngineService::queryAllProcessInstance)
                .flatMap(Collection::stream)
                .anyMatch(process -> ProcessStatus.RUNNING.equals(process.getStatus()));
    }

    @Override
    public void shutdown() {
        CertsUtil.clearDefaultSelfSignedCerts();
        Context.releaseLock();
        OperaLogUtil.addOperaLog("operalog.name.tool.close", "operalog.type.system", "分布式基础运维服务",
            "Distribution Base Operate Service", "");
    }

    @Override
    public void applicationReadyListener() {
        // Passes the keys of all scenes, not just the current one, so instances left by the other
        // scene are included.
        bpmEngineService.changeProcessInstanceReadOnly(RouteSelector.getAllCamundaTasks());
    }
}
