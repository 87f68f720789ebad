/*
 * Starts the tool once on a fixed port with its own in-memory database and runs the scale-out jobs
 * end to end over REST. The jobs are expansion evaluation, BMC and BIOS configuration with
 * information collection, inspection with a version check, OS installation, storage software
 * installation and firmware upgrade. Servers are loaded from generated CSV files through the
 * template endpoint, and processes are created and started. waitStatus then polls each instance
 * until it reaches the wanted status. Results are read from the business map of an activity's last
 * record. The installation and upgrade tests create files under the user directory and delete them
 * in finally blocks.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import static com.huawei.yinglong.distributed.deploy.starter.ToolTestSupport.MAPPER;
import static com.huawei.yinglong.distributed.deploy.starter.ToolTestSupport.assertFailed;
import static com.huawei.yinglong.distributed.deploy.starter.ToolTestSupport.code;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 扩容评估、硬件配置、巡检与版本检查、操作系统安装、存储软件安装和固件升级工具的作业测试：像启动类一样启动工具一次，
 * 经 REST 接口和流程的外部任务把每项作业从头做到尾，作业调用框架主目录中的存储后端替身插件。
 * 存储软件安装和固件升级启动的是 Windows 本地工具，在 Linux 上只走到启动工具为止。
 */
class ScaleOutJobsTest {
    private static final int PORT = 18750;
    /**
     * This header line is written before the server rows in servers().
     */
    private static final String SERVERS = "sn,model,productName,bmcIp,bmcUser,osIp,osUser,cpuArchitecture";

    @TempDir
    static Path reports;

    private static ConfigurableApplicationContext context;

    @BeforeAll
    static void startTool() {
        context = ToolTestSupport.startTool(PORT, "--spring.datasource.url=jdbc:h2:mem:distribute-scale-out",
                "--camunda.bpm.client.async-response-timeout=1000");
    }

    @AfterAll
    static void stopTool() {
        ToolTestSupport.stopTool(context);
    }

    @Test
    void shouldEvaluateStorageAndHardwareOfClustersAndExportReports() throws Exception {
        // Two clusters are evaluated for both items, and each cluster has its own device version.
        Map<String, Object> business = map("selectedClusterIds", Arrays.asList("c1", "c2"),
                "evaluateItems", Arrays.asList("hardware", "storage"),
                "deviceVersion", map("c1", "8.2.0", "c2", "8.1.5"));
        String id = startProcess("expansion", "distribute-expansion", business);
        waitStatus(id, "FINISHED");
        Map<?, ?> result = result(id, "expansionOverview");
        // The expected 100.0 is a Double, so this progress must be serialized with a decimal
        // point. A plain 100 would parse as an Integer and would not match.
        assertEquals(Arrays.asList("SUCCESS", 100.0, 2), Arrays.asList(result.get("status"), result.get("progress"),
                ((Map<?, ?>) result.get("taskStatistics")).get("successNum")));
        // The overview list must keep the order of selectedClusterIds.
        assertEquals(Arrays.asList("c1", "c2"), values((List<?>) result.get("overviews"), "ip"));

        String query = "?taskId=" + id + "&devId=c1";
        Map<?, ?> hardware = (Map<?, ?>) data(call("GET", "/expansion/evaluation/hardwareDetail" + query, null));
        assertEquals(100.0, ((Map<?, ?>) hardware.get("detail")).get("progress"));
        assertEquals(0, code(call("GET", "/expansion/evaluation/devices?taskId=" + id + "&evaluationType=HARDWARE",
                null)));
        assertEquals(0, code(call("GET", "/expansion/evaluation/devices?taskId=" + id + "&evaluationType=ALL", null)));
        assertEquals(0, code(call("GET", "/expansion/evaluation/storageEvaluationRunningDetail" + query, null)));
        assertEquals(0, code(call("GET", "/expansion/evaluation/expansionInfo" + query, null)));
        // c3 was not selected, so detail queries for it are refused.
        assertFailed("The device is not in the inspection task: c3", call("GET",
                "/expansion/evaluation/storageEvaluationResultDetail?taskId=" + id + "&devId=c3&itemId=i1", null));
        // The exported template is reused as the config file for c1. A config file path that does
        // not exist is refused with a message naming the path.
        Path template = Path.of((String) data(call("GET", "/expansion/evaluation/exportTemplate?targetDir=" + reports
                + "&scene=expansion", null)));
        assertTrue(Files.exists(template));
        Map<String, Object> config =
                map("taskId", id, "devId", "c1", "configFile", template.toString(), "devType", "x");
        assertEquals(0, code(call("POST", "/expansion/evaluation/expansionConfig", config)));
        config.put("configFile", reports.resolve("none.xlsx").toString());
        assertFailed("The file does not exist: " + reports.resolve("none.xlsx"),
                call("POST", "/expansion/evaluation/expansionConfig", config));
        assertEquals(0, code(call("POST", "/expansion/evaluation/confirmExpansionInfo",
                map("taskId", id, "devId", "c1", "evaluationType", "ALL"))));
        // The report export returns the target directory and writes each evaluation type into its
        // own subdirectory.
        assertEquals(reports.toString(), data(call("POST", "/expansion/evaluation/report",
                map("taskId", id, "targetDir", reports.toString(), "evaluationType", "ALL"))));
        assertTrue(Files.exists(reports.resolve("StorageEvaluation").resolve("inspection_" + id + ".csv")));
        assertTrue(Files.exists(reports.resolve("HardwareEvaluation").resolve("report_" + id + ".csv")));

        // The first instance has finished, so its business map is reused with an empty selection
        // to check that the start is refused.
        business.put("selectedClusterIds", Collections.emptyList());
        business.put("evaluateItems", Collections.singletonList("storage"));
        String none = create("expansion none", "distribute-expansion", business);
        assertFailed("No device is selected.", call("POST", "/engine/process-instance/start/" + none, map()));
        // A refused start also leaves the instance in status FAILED.
        assertEquals("FAILED", instance(none).get("status"));
    }

    @Test
    void shouldConfigureBmcAndBiosAndCollectInformationWithPasswordsStoredEncrypted() throws Exception {
        // Loads two servers into rack1 and gets back their uids in listing order.
        List<Object> uids = servers("rack1", "192.168.3.11", "192.168.3.12");
        Map<String, Object> patchUser = map("userName", "Administrator", "password", "Bmc@12345",
                "oem", map("Huawei", map("snmpV3PrivPasswd", "Snmp@12345")));
        // BMC config and information collection target both servers, while BIOS config targets
        // only the first one. This gives the success counts of 2 and 1 checked below.
        Map<String, Object> business = map("taskId", "rack1",
                "bmcConfigParam", map("taskId", "rack1", "devUids", uids, "patchUser", patchUser),
                "biosConfigParam", map("taskId", "rack1", "devUids", uids.subList(0, 1),
                        "biosInfos", Collections.singletonList(
                                map("oldPassword", "Old@12345", "newPassword", "New@12345"))),
                "infoCollectParam", map("taskId", "rack1_collect", "devUids", uids));
        String id = create("hardware", "distribute-hardware-config", business);
        // Reads the raw context variable through the engine REST API, so the check sees what is
        // stored rather than what the tool shows.
        Map<?, ?> stored = (Map<?, ?>) path(call("GET", "/engine-rest/process-instance/" + id
                + "/variables/context", null), "value", "business");
        // Stored values must differ from the plain passwords, including the nested SNMP password.
        // The new BIOS password must not appear anywhere in the stored text.
        assertNotEquals("Bmc@12345", path(stored, "bmcConfigParam", "patchUser", "password"));
        assertNotEquals("Snmp@12345", path(stored, "bmcConfigParam", "patchUser", "oem", "Huawei", "snmpV3PrivPasswd"));
        assertFalse(stored.toString().contains("New@12345"));
        assertEquals(0, code(call("POST", "/engine/process-instance/start/" + id, map())));
        Map<?, ?> instance = waitStatus(id, "FINISHED");
        Map<?, ?> shown = (Map<?, ?>) ((Map<?, ?>) instance.get("processConfig")).get("business");
        // The tool's own instance view shows the plain password again, so stored values are turned
        // back into plain text when they are shown.
        assertEquals("Bmc@12345", path(shown, "bmcConfigParam", "patchUser", "password"));

        // For this business, conditionVar must mark BMC config, information collection and BIOS
        // config as true and hardware upgrade as false.
        assertEquals(map("bmcConfig", true, "hardwareUpgrade", false, "infoCollect", true, "biosConfig", true),
                ((Map<?, ?>) rest("/engine-rest/history/variable-instance?variableName=conditionVar&processInstanceId="
                        + id).get(0)).get("value"));
        // Only the three chosen stages appear as activities, and they appear in this order.
        assertEquals(Arrays.asList("bmcConfig", "infoCollect", "biosConfig"),
                values((List<?>) data(call("GET", "/engine/process-activity?instanceId=" + id, null)), "id"));
        Map<?, ?> bmc = result(id, "bmcConfigOverView");
        assertEquals(Arrays.asList("SUCCESS", 2),
                Arrays.asList(bmc.get("status"), path(bmc, "statistics", "successNum")));
        Map<?, ?> bios = result(id, "biosConfigOverview");
        assertEquals(Arrays.asList("SUCCESS", 1),
                Arrays.asList(bios.get("status"), path(bios, "statistics", "successNum")));
        Map<?, ?> collect = result(id, "infoCollectOverview");
        assertEquals(Arrays.asList("SUCCESS", 100.0), Arrays.asList(collect.get("status"), collect.get("progress")));
        // The BMC report is named from the taskId given in business, not from the process id.
        assertTrue(Files.exists(reports.resolve("bmc_config_rack1.csv")));

        // A query by BMC IP returns text that contains the server's uid. An IP that is not in
        // rack1 is refused.
        assertTrue(((String) data(call("GET", "/hardware/config/query/rack1/192.168.3.11", null))).contains(
                (String) uids.get(0)));
        assertFailed("No server has the BMC IP: 192.168.3.99",
                call("GET", "/hardware/config/query/rack1/192.168.3.99", null));
        assertFailed("The file does not exist: " + reports.resolve("product.xlsx"), call("POST",
                "/hardware/config/parseProductInfo", map("taskId", "rack1", "filePath", reports.resolve("product.xlsx")
                        .toString())));
    }

    @Test
    void shouldInspectClustersThenCheckVersionsAndExportBothReports() throws Exception {
        // The instance is created with an empty business map, and its parameters are given in the
        // start body instead.
        String id = create("inspection", "distribute-deploy-inspect", map());
        Map<String, Object> business = map("inspectParams", map("taskId", "insp-1", "scene", "deploy", "checkDevParams",
                Arrays.asList(map("devId", "c1"), map("devId", "c2"))), "versionCheckParams", map());
        assertEquals(0, code(call("POST", "/engine/process-instance/start/" + id,
                config("inspection", "distribute-deploy-inspect", business))));
        waitStatus(id, "FINISHED");
        Map<?, ?> inspection = result(id, "InspectionOverview");
        assertEquals(Arrays.asList("SUCCESS", 2), Arrays.asList(inspection.get("status"),
                path(inspection, "taskStatistics", "successNum")));
        assertEquals("SUCCESS", result(id, "versionOverview").get("status"));
        assertEquals("SUCCESS", result(id, "startInspection").get("status"));
        assertTrue(Files.exists(reports.resolve("inspection_" + id + ".csv")));
        assertTrue(Files.exists(reports.resolve("quality_check_" + id + ".csv")));

        // The empty check uses the new instance's id as the inspection taskId and lists no
        // devices, so the process ends FAILED.
        String empty = create("inspection empty", "distribute-deploy-inspect", map());
        business.put("inspectParams", map("taskId", empty, "checkDevParams", Collections.emptyList()));
        assertEquals(0, code(call("POST", "/engine/process-instance/start/" + empty,
                config("inspection empty", "distribute-deploy-inspect", business))));
        waitStatus(empty, "FAILED");
        // With two keys, values flattens the status and then the description of the single record
        // into one list.
        assertEquals(Arrays.asList("FAILED", "No device is selected."),
                values(Collections.singletonList(result(empty, "startInspection")), "status", "description"));
    }

    @Test
    void shouldInstallOperatingSystemFromExistingImage() throws Exception {
        // Any existing file serves as the image here. The second run points at a missing file and
        // fails at startOsInstallation.
        Path image = Files.write(reports.resolve("os-x86_64.iso"), Collections.singletonList("iso"));
        Map<String, Object> business = map("devIds", Arrays.asList("d1", "d2"), "isoX86Path", image.toString(),
                "timezone", "Asia/Shanghai", "cpuArchitecture", "x86_64", "workPath", reports.toString());
        String id = startProcess("os", "distribute-system-installation", business);
        waitStatus(id, "FINISHED");
        Map<?, ?> result = result(id, "queryOsInstallationProgress");
        assertEquals(Arrays.asList("SUCCESS", 2), Arrays.asList(result.get("status"),
                path(result, "taskStatistics", "successNum")));
        assertTrue(Files.exists(reports.resolve("os_installation_" + id + ".csv")));
        assertEquals("SUCCESS", result(id, "startOsInstallation").get("status"));

        business.put("isoX86Path", reports.resolve("none.iso").toString());
        String missing = startProcess("os missing", "distribute-system-installation", business);
        // The instance errMsg names the activity that failed.
        assertTrue(((String) waitStatus(missing, "FAILED").get("errMsg")).contains("startOsInstallation"));
        assertEquals("FAILED", result(missing, "startOsInstallation").get("status"));
    }

    @Test
    void shouldLaunchStorageSoftwareInstallationClientAndWaitForItsFlag() throws Exception {
        Map<String, Object> business = map("softwareVersion", "V8.2.1.SPC100");
        // Without lib/executor.jar under the user directory, the start activity fails.
        String noExecutor = startProcess("software none", "storage-software-installation", business);
        assertTrue(((String) waitStatus(noExecutor, "FAILED").get("errMsg")).contains("startSoftwareInstallation"));

        File userDir = new File(SystemEnvUtil.getDefaultUserDir());
        File executor = new File(userDir, "lib/executor.jar");
        // The client directory is built from the language of the current locale and the version
        // 8.2.1, and it sits beside the user directory.
        File client = new File(userDir.getParentFile(), String.join(File.separator,
                "FusionStorageDeviceManagerClient", SystemEnvUtil.getLanguage().getLanguage(), "8.2.1"));
        try {
            executor.getParentFile().mkdirs();
            client.mkdirs();
            assertTrue(executor.createNewFile());
            // createNewFile returns false when the file already exists, so files left over from an
            // earlier run fail the test.
            assertTrue(new File(client, "run.bat").createNewFile() && new File(client, "runningFlag").createNewFile());
            String id = startProcess("software", "storage-software-installation", business);
            // With the executor jar, run.bat and runningFlag in place, the process goes on to
            // finish at progress 100.
            assertEquals(100, waitStatus(id, "FINISHED").get("progress"));
        } finally {
            // Deletes lib and the client's top directory, so nothing stays in or beside the user
            // directory.
            FileUtils.deleteDirectory(executor.getParentFile());
            FileUtils.deleteDirectory(client.getParentFile().getParentFile());
        }
    }

    @Test
    void shouldWriteServersForFirmwareUpgradeToolUpToItsLaunch() throws Exception {
        List<Object> uids = servers("rack2", "192.168.4.11", "192.168.4.12");
        // The upgrade job writes serverInfo under temp/upgrade in the user directory.
        File upgrade = new File(SystemEnvUtil.getDefaultUserDir(), "temp/upgrade");
        try {
            String id = startProcess("upgrade", "distribute-upgrade", map("uids", uids, "upgradeType", "firmware"));
            // The process fails at startUpgradeTool, but the serverInfo file has already been
            // written and is checked next. startTool.bat must not exist.
            assertTrue(((String) waitStatus(id, "FAILED").get("errMsg")).contains("startUpgradeTool"));
            Map<?, ?> serverInfo = MAPPER.readValue(new File(upgrade, "serverInfo"), Map.class);
            assertEquals("firmware", serverInfo.get("upgradeType"));
            assertEquals(uids, values((List<?>) serverInfo.get("servers"), "uid"));
            assertEquals(Arrays.asList("192.168.4.11", "192.168.4.12"),
                    values((List<?>) serverInfo.get("servers"), "bmcIp"));
            assertFalse(new File(upgrade, "startTool.bat").exists());
        } finally {
            // Deletes the whole temp directory under the user directory.
            FileUtils.deleteDirectory(upgrade.getParentFile());
        }
    }

    /**
     * Writes one CSV row per BMC IP, with an empty OS IP, and loads the file under task
     * cluster_deploy. Returns the ids listed under the cluster, in the order the server list gives
     * them.
     */
    private static List<Object> servers(String cluster, String... bmcIps) throws IOException {
        List<String> lines = Arrays.stream(bmcIps)
                .map(ip -> String.join(",", "SN-" + ip, "2288H V5", "node-" + ip, ip, "Administrator", "", "root",
                        "x86_64"))
                .collect(Collectors.toList());
        // The header is inserted first, so the server rows start on the second line.
        lines.add(0, SERVERS);
        Path file = Files.write(reports.resolve(cluster + ".csv"), lines);
        assertEquals(0, code(call("POST", "/server/template",
                map("taskId", cluster + "_deploy", "lldFilePath", file.toString(), "scene", "deploy"))));
        return values((List<?>) data(call("GET", "/server?taskId=" + cluster, null)), "id");
    }

    private static String create(String name, String type, Map<String, Object> business) throws IOException {
        Map<String, Object> response = call("POST", "/engine/process-instance", config(name, type, business));
        // The whole response is used as the failure message, so a refused create shows its
        // description.
        assertEquals(0, code(response), String.valueOf(response));
        return (String) data(response);
    }

    private static String startProcess(String name, String type, Map<String, Object> business) throws IOException {
        String id = create(name, type, business);
        assertEquals(0, code(call("POST", "/engine/process-instance/start/" + id, map())));
        return id;
    }

    private static Map<String, Object> config(String name, String type, Map<String, Object> business) {
        // reportDir points at the shared temp directory, so report files can be checked there.
        return map("name", name, "type", type, "reportDir", reports.toString(), "business", business);
    }

    private static Map<?, ?> instance(String id) throws IOException {
        return (Map<?, ?>) data(call("GET", "/engine/process-instance/" + id, null));
    }

    private static Map<?, ?> waitStatus(String id, String status) throws Exception {
        Map<?, ?> instance = null;
        // Polls at most 180 times with 500 ms between polls, which is about 90 seconds. FAILED
        // gets no special handling, so waiting for FINISHED on a failing job runs until the limit.
        for (int i = 0; i < 180; i++) {
            instance = instance(id);
            if (status.equals(instance.get("status"))) {
                return instance;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("Not " + status + ": " + instance);
    }

    private static Map<?, ?> result(String id, String activityId) throws IOException {
        List<?> activities = (List<?>) data(call("GET", "/engine/process-activity?instanceId=" + id + "&activityId="
                + activityId, null));
        // Takes the last record of the activity and does not wait, so callers wait on the instance
        // status first. An empty list throws here.
        return (Map<?, ?>) ((Map<?, ?>) activities.get(activities.size() - 1)).get("business");
    }

    private static List<Object> values(List<?> items, String... keys) {
        // Gives the values of all keys for each item, flattened in order. Two items with the keys
        // status and description give four entries.
        return items.stream()
                .flatMap(item -> Arrays.stream(keys).map(((Map<?, ?>) item)::get))
                .collect(Collectors.toList());
    }

    private static Object path(Map<?, ?> map, String... keys) {
        // Walks nested maps one key at a time. A missing key yields null, and any further key then
        // throws when null is used as a map.
        Object value = map;
        for (String key : keys) {
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate between key and value. An odd count throws when the last value is
        // read.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Object data(Map<String, Object> response) {
        return response.get("data");
    }

    private static List<?> rest(String path) throws IOException {
        // The engine REST API answers with a bare JSON list rather than the tool's result and data
        // envelope, so the text is parsed directly as a List.
        return MAPPER.readValue(ToolTestSupport.send(PORT, "GET", path, null), List.class);
    }

    private static Map<String, Object> call(String method, String path, Object body) throws IOException {
        return ToolTestSupport.call(PORT, method, path, body);
    }
}
