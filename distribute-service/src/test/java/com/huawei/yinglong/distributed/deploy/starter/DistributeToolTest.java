/*
 * Starts the tool once on a fixed port with a task limit of 3, its own in-memory database, and
 * external task fetching turned off. It then checks the HTTPS endpoints and the rules for
 * creating, starting, deleting and retrying process instances. Most checks call the REST service
 * bean directly rather than going over HTTP. Engine state is read or changed through Camunda
 * services taken from the context. A test that starts an instance sets its status to FAILED or
 * deletes it in a finally block, so the shared engine does not keep a running instance.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.yinglong.bpm.BpmEngineService;
import com.huawei.yinglong.bpm.BpmPropertyConfig;
import com.huawei.yinglong.bpm.dto.OperateCmd;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.dto.ProcessStatus;
import com.huawei.yinglong.bpm.rest.ProcessOrchestrationRestServiceImpl;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.smartkit.base.util.ResourceUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.model.bpmn.Bpmn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 像启动类一样生成证书并启动工具（Spring、Camunda、Spring 内的框架）一次，检查 HTTPS 接口和工单规则。
 * 数据库在内存中，外部任务客户端不取任务，使工单停在其状态上。
 */
class DistributeToolTest {
    private static final int PORT = 18650;
    /**
     * This value must match the --bpm.maxTaskNum argument, because the limit test creates exactly
     * this many instances.
     */
    private static final int MAX_TASK_NUM = 3;

    private static ConfigurableApplicationContext context;
    private static ProcessOrchestrationRestServiceImpl rest;
    private static BpmEngineService engine;
    private static RuntimeService runtimeService;

    @BeforeAll
    static void startTool() {
        // Each test class uses its own database name, so in-memory databases of classes that run
        // in the same JVM do not share rows.
        context = ToolTestSupport.startTool(PORT, "--bpm.maxTaskNum=" + MAX_TASK_NUM,
                "--spring.datasource.url=jdbc:h2:mem:distribute-test",
                "--camunda.bpm.client.disable-auto-fetching=true");
        rest = context.getBean(ProcessOrchestrationRestServiceImpl.class);
        engine = context.getBean(BpmEngineService.class);
        runtimeService = context.getBean(RuntimeService.class);
    }

    @AfterAll
    static void stopTool() {
        ToolTestSupport.stopTool(context);
    }

    @Test
    void shouldServeOverHttpsWithGeneratedCertificate() throws IOException {
        // The exact JSON shows the response envelope: a result with code 0 and null description
        // and suggestion, followed by the data.
        assertEquals("{\"result\":{\"code\":0,\"description\":null,\"suggestion\":null},\"data\":true}",
                get("/system/ready"));
        // The definition's key appears in the body, so process definitions are serialized as JSON
        // through the mixin.
        assertTrue(get("/engine/process_definition/distribute-lld-collect").contains("\"key\":\"distribute-lld-collect\""));
    }

    @Test
    void shouldCheckNameFormatAndUniquenessWithinType() {
        String invalid = ResourceUtils.getStringFromErrorMsg("create.task.failed.for.task.name.invalid");
        // A one-character name and a name that starts with a hyphen are both rejected with the
        // same message.
        assertFailed(invalid, create("a", "distribute-lld-collect"));
        assertFailed(invalid, create("-ab", "distribute-lld-collect"));
        assertSucceeded(create("same name", "distribute-lld-collect"));
        assertFailed(ResourceUtils.getStringFromErrorMsg("create.task.failed.for.has.same.name"),
                create("same name", "distribute-lld-collect"));
        // Names must be unique only within a type, so the same name is accepted again for another
        // type.
        assertSucceeded(create("same name", "distribute-expansion"));
    }

    @Test
    void shouldLimitInstancesOfTypeToMaxTaskNum() {
        // Confirms that the command-line argument reached the property config before the test
        // relies on it.
        assertEquals(MAX_TASK_NUM, context.getBean(BpmPropertyConfig.class).getMaxTaskNum());
        for (int i = 0; i < MAX_TASK_NUM; i++) {
            assertSucceeded(create("upgrade " + i, "distribute-upgrade"));
        }
        // The instance beyond the limit is refused. No other test in this class creates
        // distribute-upgrade instances, so the count starts at zero.
        assertFailed(ResourceUtils.getStringFromErrorMsg("create.task.failed.for.has.beyond.specification"),
                create("upgrade more", "distribute-upgrade"));
    }

    @Test
    void shouldRefuseStartDeleteAndOperateWhileInstanceRuns() {
        // Both instances are only created here. Starting running makes it RUNNING, and it stays
        // that way because fetching is off.
        String running = (String) create("running", "distribute-node-initial").getData();
        String waiting = (String) create("waiting", "distribute-deploy-inspect").getData();
        assertSucceeded(rest.startProcessInstance(running, new ProcessConfig()));
        try {
            assertEquals(ProcessStatus.RUNNING, engine.queryProcessInstance(running).getStatus());
            // While one instance runs, starting a second instance is refused, and deleting or
            // retrying the running one is refused too.
            assertFailed(ResourceUtils.getStringFromErrorMsg("start.failed.for.has.running.task"),
                    rest.startProcessInstance(waiting, new ProcessConfig()));
            assertFailed(ResourceUtils.getStringFromErrorMsg("delete.failed.for.has.running.task"),
                    rest.deleteProcessInstance(running));
            // Retry takes an activity instance id, so it is looked up in history. bmcNetWorkInit
            // must have been entered for singleResult to find a record.
            String activityInstanceId = context.getBean(HistoryService.class).createHistoricActivityInstanceQuery()
                    .processInstanceId(running).activityId("bmcNetWorkInit").singleResult().getId();
            assertFailed(ResourceUtils.getString("retry.failed.for.has.running.task"),
                    rest.retryProcessActivity(activityInstanceId, new OperateCmd()));
        } finally {
            // Setting the status to FAILED in finally lets the instance be deleted even when an
            // assertion above fails.
            runtimeService.setVariable(running, "status", ProcessStatus.FAILED);
        }
        // Delete accepts comma-separated ids. Once an instance is deleted, a query for its id is
        // reported as an invalid parameter.
        assertSucceeded(rest.deleteProcessInstance(running + "," + waiting));
        assertFailed(ResourceUtils.getString("request.param.invalid"), rest.queryProcessInstance(running));
    }

    @Test
    void shouldLetParallelTypeRunBesideOperateButNotBesideStart() {
        // Deploys a minimal process whose only wait state is a user task, so its instance stays
        // active.
        context.getBean(RepositoryService.class).createDeployment()
                .addModelInstance("virtualization-deploy.bpmn", Bpmn.createExecutableProcess("virtualization-deploy")
                        .camundaHistoryTimeToLive(180).startEvent().userTask().endEvent().done())
                .deploy();
        ProcessConfig config = config("parallel", "virtualization-deploy");
        Map<String, Object> variables = new HashMap<>();
        variables.put("context", config);
        variables.put("status", ProcessStatus.RUNNING);
        // The instance is started straight through the runtime service with its context and status
        // variables, which skips the create rules and marks it RUNNING.
        String parallel = runtimeService.startProcessInstanceByKey("virtualization-deploy", "parallel", variables)
                .getId();
        try {
            // A running instance of this type leaves the parallel-aware check true for it but
            // makes the no-parallel check false.
            assertTrue(engine.canStartProcessInstance(parallel));
            assertFalse(engine.canStartProcessInstanceWithNoParallel());
        } finally {
            // The instance is deleted in finally, so it never stays running in the shared engine.
            engine.deleteProcessInstance(Collections.singletonList(parallel));
        }
    }

    private static Response<?> create(String name, String type) {
        return rest.createProcessInstance(config(name, type));
    }

    private static ProcessConfig config(String name, String type) {
        ProcessConfig config = new ProcessConfig();
        config.setName(name);
        config.setType(type);
        // Every instance gets a small non-empty business map.
        config.setBusiness(Collections.singletonMap("node", "n1"));
        return config;
    }

    private static void assertSucceeded(Response<?> response) {
        // The description is passed as the assertion message, so a failure shows why the call was
        // refused.
        assertEquals(0, response.getResult().getCode(), response.getResult().getDescription());
    }

    private static void assertFailed(String description, Response<?> response) {
        assertEquals(1, response.getResult().getCode());
        assertEquals(description, response.getResult().getDescription());
        // A description made only of lowercase letters and dots looks like an unresolved message
        // key, so a missing resource text fails the test.
        assertFalse(description.matches("[a-z.]+"), "no message for " + description);
    }

    private static String get(String path) throws IOException {
        // This call goes over real HTTPS rather than through the service bean, so the result is
        // the exact serialized JSON text.
        return ToolTestSupport.send(PORT, "GET", path, null);
    }
}
