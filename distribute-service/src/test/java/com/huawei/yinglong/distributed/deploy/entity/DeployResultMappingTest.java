/*
 * Tests two mappings without any Spring context: ServerDto.buildServerDto turns a server entity
 * into a list item, and ResultUtils.updateResult turns a backend response into an external task
 * outcome. JDK dynamic proxies stand in for the task, the task service and the context service.
 * Each proxy records the calls it receives in the shared calls list, and the assertions compare
 * that list.
 */
package com.huawei.yinglong.distributed.deploy.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.deploy.util.ResultUtils;
import com.huawei.yinglong.drop.entity.auth.entity.LoginUser;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.rest.entity.Result;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.junit.jupiter.api.Test;

/**
 * 为部署作业把后端结果映射为工具结果的规则提供测试：服务器映射为列表项，提交任务的应答映射为外部任务的结局。
 */
class DeployResultMappingTest {
    /**
     * JUnit creates a new instance for each test method by default, so this list starts empty in
     * each test.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    void shouldMapServerToListItemWithEmptyNamesForMissingUsers() {
        Server server = Server.builder().uid("u1").model("2288H V5").productName("node1").bmcIp("192.168.1.11")
                .loginUser(LoginUser.builder().name("Administrator").build()).osIp("192.168.2.11")
                .cpuArchitecture("x86_64").sn("SN1").build();
        ServerDto dto = ServerDto.buildServerDto(Arrays.asList(server)).get(0);
        // The server has no OS login user, so the expected OS user name is an empty string rather
        // than null.
        assertEquals(
                Arrays.asList("u1", "2288H V5", "node1", "192.168.1.11", "Administrator", "192.168.2.11", "", "SN1"),
                Arrays.asList(dto.getId(), dto.getServerType(), dto.getServerName(), dto.getBmcIp(),
                        dto.getBmcUserName(), dto.getOsIp(), dto.getOsUserName(), dto.getSn()));
    }

    @Test
    void shouldCompleteOnCodeZeroAndStoreFailedResultOtherwise() {
        ResultUtils.updateResult(this.fake(ExternalTask.class), this.fake(ExternalTaskService.class),
                response(0, null), this.fake(BpmContextService.class));
        assertEquals(Arrays.asList("complete"), this.calls);
        this.calls.clear();
        // A non-zero code takes the failure path. The activity result is stored as FAILED with the
        // response description, and then the invocation is reported as failed. Code 0 only
        // completes the task.
        ResultUtils.updateResult(this.fake(ExternalTask.class), this.fake(ExternalTaskService.class),
                response(2, "busy"), this.fake(BpmContextService.class));
        assertEquals(Arrays.asList("updateActivityResult FAILED busy", "notifyInvocationFailed"), this.calls);
    }

    private static Response<String> response(int code, String description) {
        return Response.<String>builder().result(Result.builder().code(code).description(description).build()).build();
    }

    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A two-argument call whose second argument is a NetworkInitActiveResult is recorded
            // with the result's status and error message, for example "updateActivityResult FAILED
            // busy".
            if (args != null && args.length == 2 && args[1] instanceof NetworkInitActiveResult) {
                NetworkInitActiveResult result = (NetworkInitActiveResult) args[1];
                this.calls.add(method.getName() + " " + result.getStatus().name() + " " + result.getErrMsg());
            } else if (!method.getName().startsWith("get")) {
                this.calls.add(method.getName());
            }
            return null;
        }));
    }
}
