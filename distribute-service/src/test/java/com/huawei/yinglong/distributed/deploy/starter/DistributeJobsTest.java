/*
 * Starts the tool once for the whole class, on a free port and with its own in-memory database. It
 * then drives jobs end to end over REST: it adds clusters, creates and starts processes, and polls
 * them until a process or activity reaches the wanted state. The static context and port are
 * shared by all tests, so each test uses its own IPs, names and process instances. The helpers
 * build request bodies, send calls to the chosen port, and poll through waitFor, which puts a
 * limit on every wait. The async response timeout of 1000 ms shortens the long polling of external
 * tasks.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import static com.huawei.yinglong.distributed.deploy.starter.ToolTestSupport.assertFailed;
import static com.huawei.yinglong.distributed.deploy.starter.ToolTestSupport.code;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 像启动类一样启动工具一次，经 REST 接口和流程的外部任务把每项作业从头做到尾，作业调用框架主目录中的存储后端替身插件。
 * 外部任务客户端只在取任务失败时退避，长轮询 1 秒，使轮询的任务及时再取。
 */
class DistributeJobsTest {
    /**
     * There is one directory for the whole class. It serves as reportDir for processes and as
     * targetDir for exports, so the report files can be checked in it.
     */
    @TempDir
    static Path reports;

    private static ConfigurableApplicationContext context;
    private static int port;

    @BeforeAll
    static void startTool() throws IOException {
        // Binding to port 0 asks the operating system for a free port. The try block closes the
        // socket, so the tool can bind the same port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        context = ToolTestSupport.startTool(port, "--spring.datasource.url=jdbc:h2:mem:distribute-jobs",
                "--camunda.bpm.client.async-response-timeout=1000");
    }

    @AfterAll
    static void stopTool() {
        ToolTestSupport.stopTool(context);
    }

    @Test
    void shouldAddClusterOnceWithValidIp() throws IOException {
        // Adding the same IP twice fails on the second call, and an address with an octet above
        // 255 is rejected.
        assertEquals(0, code(call("POST", "/yinglong/device", Collections.singletonMap("ip", "10.0.0.1"))));
        assertFailed("The cluster has been added: 10.0.0.1",
                call("POST", "/yinglong/device", Collections.singletonMap("ip", "10.0.0.1")));
        assertFailed("Invalid IP address: 10.0.0.256",
                call("POST", "/yinglong/device", Collections.singletonMap("ip", "10.0.0.256")));
    }

    @Test
    void shouldCollectLldInformationOfAddedCluster() throws Exception {
        // The data of a successful add is the new cluster id, which the collection job then
        // selects.
        String clusterId = (String) call("POST", "/yinglong/device", Collections.singletonMap("ip", "10.0.1.1"))
                .get("data");
        Map<String, Object> business = new HashMap<>();
        business.put("selectedClusterIds", Collections.singletonList(clusterId));
        String id = startProcess("lld", "distribute-lld-collect", business);
        // Progress 100 shows that the whole process ran. The overview activity's business map then
        // holds the job status.
        assertEquals(100, waitFinished(id).get("progress"));
        assertEquals("SUCCESS", result(id, "queryLldOverview").get("status"));
        // The result endpoint returns the report directory, and the report file is named from the
        // process id.
        assertEquals(reports.toString(), call("GET", "/collection/result?taskId=" + id, null).get("data"));
        assertTrue(Files.exists(reports.resolve("lld_collect_" + id + ".csv")));
        assertEquals(0, code(call("GET", "/collection/detail?taskId=" + id + "&devId=" + clusterId, null)));
        assertFailed("The device is not in the collection task: other",
                call("GET", "/collection/detail?taskId=" + id + "&devId=other", null));
        // This instance is created directly instead of through startProcess, because startProcess
        // asserts a successful start and this start must fail. config(name, business) gives the
        // instance the collection type.
        business.put("selectedClusterIds", Collections.emptyList());
        String empty = (String) call("POST", "/engine/process-instance", config("lld empty", business)).get("data");
        assertFailed("No device is selected.", call("POST", "/engine/process-instance/start/" + empty, config()));
    }

    @Test
    void shouldInitialiseBmcNetworkThenNodes() throws Exception {
        Map<String, Object> business = new HashMap<>();
        business.put("devIds", Arrays.asList("d1", "d2"));
        business.put("deployVersion", "8.2.1");
        business.put("dataForFront", Collections.singletonMap("id", "ibmc-config"));
        String id = startProcess("init", "distribute-node-initial", business);
        // Any record of the activity is enough here, because only its instance id is needed to
        // address the BMC IP config request.
        String activeId = waitActivity(id, "queryBmcNetWorkInit", activity -> true).get("activityInstanceId")
                .toString();
        assertEquals(0, code(call("POST", "/deploy/bmc/ip/config/" + activeId + "/" + id + "_default", null)));
        // Waits again on the same activity until its business status becomes SUCCESS after the
        // config request.
        waitActivity(id, "queryBmcNetWorkInit", activity -> "SUCCESS".equals(business(activity).get("status")));
        Map<String, Object> report = new HashMap<>();
        report.put("taskId", id);
        report.put("targetDir", reports.toString());
        assertEquals(reports.resolve("bmc_ip_config_" + id + ".csv").toString(),
                call("POST", "/deploy/report", report).get("data"));
        // The finishBmcNetWorkInit message moves the process past the BMC network stage and on to
        // the nodes. The response to this call is not checked.
        call("POST", "/engine/process-instance/" + id + "/message",
                Collections.singletonMap("cmd", "finishBmcNetWorkInit"));
        assertEquals(100, waitFinished(id).get("progress"));
        Map<?, ?> result = result(id, "queryNetConfigDetail");
        assertEquals("SUCCESS", result.get("status"));
        // successNum 2 matches the two device ids given in business.
        assertEquals(2, ((Map<?, ?>) result.get("statistics")).get("successNum"));
    }

    @Test
    void shouldManageSshProxiesAndCheckInputs() throws IOException {
        assertEquals(0, code(call("POST", "/deploy/ssh/node?nodeId=n1&name=proxy", null)));
        assertEquals(Collections.singletonList("proxy"), names(call("GET", "/deploy/ssh/node", null)));
        assertEquals(0, code(call("DELETE", "/deploy/ssh/node?nodeId=n1", null)));
        assertFailed("The SSH proxy node does not exist: n1", call("DELETE", "/deploy/ssh/node?nodeId=n1", null));
        Map<String, Object> password = new HashMap<>();
        password.put("oldPassword", "Old@12345");
        password.put("newPassword", "Old@12345");
        assertFailed("The new BIOS password must differ from the old one.",
                call("POST", "/deploy/verifyBiosPwd", password));
        assertFailed("The concurrent number must be greater than 0.",
                call("POST", "/deploy/concurrentNumber", Collections.singletonMap("concurrentNumber", 0)));
    }

    @Test
    void shouldCheckVersionMappingAndExportQualityReport() throws Exception {
        Map<String, Object> business = new HashMap<>();
        business.put("devIds", Arrays.asList("d1", "d2", "d3"));
        business.put("deployVersion", "8.2.1");
        String id = startProcess("version", "distribute-node-version-check", business);
        assertEquals("FINISHED", waitFinished(id).get("status"));
        // Three device ids were given, so the overview counts three successes.
        assertEquals(3, ((Map<?, ?>) result(id, "queryOverViewDeploy").get("statistics")).get("successNum"));
        assertTrue(Files.exists(reports.resolve("quality_check_" + id + ".csv")));
    }

    @Test
    void shouldKeepServersOfTemplateAndTestConnectivity() throws IOException {
        // The template path is returned as data, and the file is read below.
        String template = (String) call("GET", "/server/template?targetDir=" + reports + "&scene=deploy", null)
                .get("data");
        Path servers = reports.resolve("servers.csv");
        // Keeps the template's second line and adds one server row. The parse should then yield
        // exactly one server, as the later listed.size() check expects.
        Files.write(servers, Arrays.asList(Files.readAllLines(Path.of(template)).get(1),
                "SN1,2288H V5,node1,192.168.1.11,Administrator,192.168.2.11,root,x86_64"));
        Path bad = reports.resolve("bad.csv");
        Files.write(bad, Collections.singletonList("SN2,2288H V5,node2,192.168.1.300,Administrator,,root,x86_64"));
        assertFailed("The file does not exist: " + reports.resolve("none.csv"),
                call("POST", "/server/template", parse(reports.resolve("none.csv"))));
        assertFailed("Invalid IP address in line 1: " + Files.readAllLines(bad).get(0),
                call("POST", "/server/template", parse(bad)));
        assertEquals(0, code(call("POST", "/server/template", parse(servers))));
        // Parse requests use taskId c9_deploy, while the listing uses taskId c9, and the parsed
        // server shows up under c9.
        List<?> listed = (List<?>) call("GET", "/server?taskId=c9", null).get("data");
        Map<?, ?> server = (Map<?, ?>) listed.get(0);
        assertEquals(Arrays.asList(1, "192.168.1.11", "node1"),
                Arrays.asList(listed.size(), server.get("bmcIp"), server.get("serverName")));
        // The listed server's id is sent as its uid for the connectivity check. An unknown uid
        // fails with a message that names it.
        Map<String, Object> uids = Collections.singletonMap("uids", Collections.singletonList(server.get("id")));
        assertEquals(0, code(call("POST", "/server/bmc/connectivity", uids)));
        assertFailed("The server does not exist: x", call("POST", "/server/os/connectivity",
                Collections.singletonMap("uids", Collections.singletonList("x"))));
        Map<?, ?> timeZone = (Map<?, ?>) call("GET", "/server/timezone?scene=deploy", null).get("data");
        // Only the presence of the timeZone key is checked, not its value.
        assertTrue(timeZone.containsKey("timeZone"));
    }

    /**
     * Builds the body of a template parse request. Its taskId and scene match the listing that the
     * same test performs later.
     */
    private static Map<String, Object> parse(Path file) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", "c9_deploy");
        params.put("lldFilePath", file.toString());
        params.put("scene", "deploy");
        return params;
    }

    /**
     * Creates an instance, then starts it with an empty body. A failed start fails the calling
     * test here, so callers that expect a refusal must create and start the instance themselves.
     */
    private static String startProcess(String name, String type, Map<String, Object> business) throws IOException {
        Map<String, Object> config = config(name, business);
        // config always sets the type to distribute-lld-collect, so the wanted type has to be put
        // afterwards to override it.
        config.put("type", type);
        String id = (String) call("POST", "/engine/process-instance", config).get("data");
        assertEquals(0, code(call("POST", "/engine/process-instance/start/" + id, config())));
        return id;
    }

    private static Map<String, Object> config(String name, Map<String, Object> business) {
        Map<String, Object> config = config();
        config.put("name", name);
        // This is the default type. startProcess overwrites it, while the empty-selection instance
        // keeps it.
        config.put("type", "distribute-lld-collect");
        config.put("reportDir", reports.toString());
        config.put("business", business);
        return config;
    }

    private static Map<String, Object> config() {
        // Returns a new mutable map on each call, because callers add keys to it.
        return new HashMap<>();
    }

    private static Map<?, ?> waitFinished(String id) throws Exception {
        // Only FINISHED ends the wait. A FAILED instance keeps being polled until waitFor gives
        // up.
        return (Map<?, ?>) waitFor("/engine/process-instance/" + id,
                data -> "FINISHED".equals(((Map<?, ?>) data).get("status")));
    }

    private static Map<?, ?> waitActivity(String id, String activityId, Predicate<Map<?, ?>> condition)
            throws Exception {
        // An empty list counts as not yet reached. Only the first record returned is tested
        // against the condition and returned.
        List<?> found = (List<?>) waitFor("/engine/process-activity?instanceId=" + id + "&activityId=" + activityId,
                data -> !((List<?>) data).isEmpty() && condition.test((Map<?, ?>) ((List<?>) data).get(0)));
        return (Map<?, ?>) found.get(0);
    }

    private static Map<?, ?> result(String id, String activityId) throws Exception {
        // Takes the first record of the activity as soon as one exists, without waiting for any
        // status.
        return business(waitActivity(id, activityId, activity -> true));
    }

    private static Map<?, ?> business(Map<?, ?> activity) {
        return (Map<?, ?>) activity.get("business");
    }

    private static Object waitFor(String path, Predicate<Object> condition) throws Exception {
        Object data = null;
        // Polls at most 120 times with 500 ms between polls, which is about 60 seconds. On timeout
        // the error shows the last data seen, so the state that was reached is visible.
        for (int i = 0; i < 120; i++) {
            data = call("GET", path, null).get("data");
            if (condition.test(data)) {
                return data;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("Not reached: " + path + " " + data);
    }

    private static List<Object> names(Map<String, Object> response) {
        // Collects the name of each element of the response data list, in order.
        return ((List<?>) response.get("data")).stream()
                .map(node -> ((Map<?, ?>) node).get("name"))
                .collect(Collectors.toList());
    }

    private static Map<String, Object> call(String method, String path, Object body) throws IOException {
        // Every request goes to the port that was chosen in startTool.
        return ToolTestSupport.call(port, method, path, body);
    }
}
