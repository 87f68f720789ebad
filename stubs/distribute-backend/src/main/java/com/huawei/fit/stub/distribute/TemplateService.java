/*
 * 替代说明：本文件替代存储后端部署助手的模板与报告服务（ExportLldTemplate、ExportTemplate、ParseLldTemplate、
 * ParseLldTemplateByType、ParseProductInfo、ExportReport、ExportWithScene），后端不在本工程中；后端的模板和报告是
 * Excel 文件，这里改用以逗号分隔的文本文件，写在给定的目录中，解析出的服务器保存在内存中。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.auth.entity.LoginUser;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.ExportLldTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.ExportTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ExportWithScene;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.ParseLldTemplateByType;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ExportReport;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ParseLldTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ParseProductInfo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity.DeviceInfoData;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity.ParseExcelParam;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 表示模板与报告服务的替身。
 * <p>服务器模板每行一台服务器，各列见 {@link #HEADER}；以 {@code #} 开头的行和表头行不解析。
 * 解析出的服务器属于任务标识对应的集群（任务标识第一个 {@code _} 之前的部分）。</p>
 */
@FitableSuite
public class TemplateService {
    private static final String HEADER = "sn,model,productName,bmcIp,bmcUser,osIp,osUser,cpuArchitecture";
    private static final int COLUMNS = HEADER.split(",").length;
    private static final List<String> TEMPLATE =
            Arrays.asList("# One server a line. bmcIp is required, osIp may be empty.", HEADER);

    private final BackendStore store;

    /**
     * 使用内存数据初始化 {@link TemplateService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public TemplateService(BackendStore store) {
        this.store = store;
    }

    /**
     * 在目录中写出 LLD 模板。
     *
     * @param targetDir 表示目录的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为模板文件的路径。
     */
    @Fitable(generic = ExportLldTemplate.class, id = "8edc1299b2f04edb9c4c1bfa034f5c40")
    public Response<String> exportLldTemplate(String targetDir) {
        return BackendStore.write(targetDir, "lld_template.csv", TEMPLATE);
    }

    /**
     * 在目录中写出场景的服务器模板。
     *
     * @param targetDir 表示目录的 {@link String}。
     * @param scene 表示场景的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为模板文件的路径。
     */
    @Fitable(generic = ExportTemplate.class, id = "75955f8e097c4da9b6a6f04648ede573")
    public Response<String> exportTemplate(String targetDir, String scene) {
        String name = BackendStore.isBlank(scene) ? "server" : scene;
        return BackendStore.write(targetDir, name + "_template.csv", TEMPLATE);
    }

    /**
     * 解析 LLD 模板，保存其中的服务器。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param lldFilePath 表示模板文件路径的 {@link String}。
     * @param scene 表示场景的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link ParseDetail}{@code >}。
     */
    @Fitable(generic = ParseLldTemplate.class, id = "8abe51f0e71a492db3552163a60661b9")
    public Response<ParseDetail> parseLldTemplate(String taskId, String lldFilePath, String scene) {
        if (BackendStore.isBlank(taskId)) {
            return Responses.failed("The task id cannot be empty.");
        }
        String missing = BackendStore.checkFile(lldFilePath);
        if (missing != null) {
            return Responses.failed(missing);
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(lldFilePath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return Responses.failed("Failed to read the file " + lldFilePath + ": " + e.getMessage());
        }
        List<Server> servers = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#") || line.equals(HEADER)) {
                continue;
            }
            String[] fields = Arrays.stream(line.split(",", -1)).map(String::trim).toArray(String[]::new);
            if (fields.length != COLUMNS) {
                return Responses.failed("Line " + (i + 1) + " must have " + COLUMNS + " columns: " + HEADER);
            }
            if (!BackendStore.isIp(fields[3]) || !(fields[5].isEmpty() || BackendStore.isIp(fields[5]))) {
                return Responses.failed("Invalid IP address in line " + (i + 1) + ": " + line);
            }
            servers.add(Server.builder()
                    .uid(UUID.randomUUID().toString())
                    .sn(fields[0])
                    .model(fields[1])
                    .productName(fields[2])
                    .bmcIp(fields[3])
                    .loginUser(LoginUser.builder().name(fields[4]).build())
                    .osIp(fields[5])
                    .osUser(LoginUser.builder().name(fields[6]).build())
                    .cpuArchitecture(fields[7])
                    .build());
        }
        if (servers.isEmpty()) {
            return Responses.failed("The file has no server: " + lldFilePath);
        }
        this.store.addServers(BackendStore.clusterOf(taskId), servers);
        return Responses.success(new ParseDetail());
    }

    /**
     * 按设备类型解析配置文件。替身只检查文件存在。
     *
     * @param id 表示任务标识的 {@link String}。
     * @param configFile 表示配置文件路径的 {@link String}。
     * @param scene 表示场景的 {@link String}。
     * @param devType 表示设备类型的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link ParseDetail}{@code >}。
     */
    @Fitable(generic = ParseLldTemplateByType.class, id = "b392713a74d840dc979b299a762478b8")
    public Response<ParseDetail> parseByType(String id, String configFile, String scene, String devType) {
        String missing = BackendStore.checkFile(configFile);
        return missing == null ? Responses.success(new ParseDetail()) : Responses.failed(missing);
    }

    /**
     * 解析产品信息文件。替身只检查文件存在和浮动 IP 的格式。
     *
     * @param param 表示解析参数的 {@link ParseExcelParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link DeviceInfoData}{@code >}。
     */
    @Fitable(generic = ParseProductInfo.class, id = "a86e4f0fc4574dd591d3c54e86c8022b")
    public Response<DeviceInfoData> parseProductInfo(ParseExcelParam param) {
        if (!BackendStore.isBlank(param.getFloatIp()) && !BackendStore.isIp(param.getFloatIp())) {
            return Responses.failed("Invalid IP address: " + param.getFloatIp());
        }
        String missing = BackendStore.checkFile(param.getFilePath());
        return missing == null ? Responses.success(new DeviceInfoData()) : Responses.failed(missing);
    }

    /**
     * 在目录中写出任务的报告。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param targetDir 表示目录的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为报告文件的路径。
     */
    @Fitable(generic = ExportReport.class, id = "dc8af881b3bf4a859b13b268c166bcb0")
    public Response<String> exportReport(String taskId, String targetDir) {
        return this.export(taskId, targetDir, "report");
    }

    /**
     * 在目录中写出任务在指定场景下的报告。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param targetDir 表示目录的 {@link String}。
     * @param scene 表示场景的 {@link String}，例如 {@code quality_check}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为报告文件的路径。
     */
    @Fitable(generic = ExportWithScene.class, id = "42881c2303874b46815b33fcd31ff36b")
    public Response<String> exportWithScene(String taskId, String targetDir, String scene) {
        return this.export(taskId, targetDir, scene);
    }

    private Response<String> export(String taskId, String targetDir, String title) {
        Map<String, Map<String, Integer>> items = this.store.snapshot(taskId);
        if (items == null) {
            return Responses.failed("The task does not exist: " + taskId);
        }
        return BackendStore.write(targetDir, title + "_" + taskId + ".csv", BackendStore.report(title, items));
    }
}
