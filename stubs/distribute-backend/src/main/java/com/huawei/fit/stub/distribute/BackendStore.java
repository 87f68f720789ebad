/*
 * 替代说明：本文件替代存储后端保存的任务、集群和服务器数据，后端不在本工程中；这里只把收到的数据保存在内存中，
 * 不连接、不操作任何设备。任务的进度在每次查询时前进，因此轮询任务的流程会走到终点。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.auth.entity.StorageAuthForm;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeployTaskDetailVo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.DeployTaskDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiDeployTaskDetail;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 表示存储后端替身的内存数据。
 * <p>任务由子任务项组成，每项是一个设备上的一个子任务，记录其进度（0 到 100）。每次查询任务的统计或概览时，
 * 未完成的项前进 {@link #STEP}，到 100 时成功。替身不模拟失败。</p>
 * <p>标注 {@link FitableSuite} 使其成为插件中的组件，各替身服务经构造函数共用同一份数据。</p>
 */
@FitableSuite
public class BackendStore {
    /**
     * 表示每次查询时未完成的子任务项前进的进度。
     */
    static final int STEP = 50;

    /**
     * 表示运行中的状态，与工具的 {@code ResultStatus} 的键一致。
     */
    static final String RUNNING = "running";

    /**
     * 表示成功的状态，与工具的 {@code ResultStatus} 的键一致。
     */
    static final String SUCCESS = "success";

    private static final String DEFAULT_SUFFIX = "_default";
    private static final String SEPARATOR = "_";
    private static final Pattern IPV4 =
            Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private final Map<String, Map<String, Map<String, Integer>>> tasks = new ConcurrentHashMap<>();
    private final Map<String, String> directories = new ConcurrentHashMap<>();
    private final Map<String, StorageAuthForm> clusters = new ConcurrentHashMap<>();
    private final Map<String, Server> servers = new LinkedHashMap<>();
    private final Map<String, String> serverClusters = new ConcurrentHashMap<>();

    /**
     * 提交任务的子任务项，已有的同名项从头开始。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param subTaskIds 表示子任务标识的 {@link List}{@code <}{@link String}{@code >}。
     * @param devIds 表示设备标识的 {@link List}{@code <}{@link String}{@code >}。
     */
    synchronized void submit(String taskId, List<String> subTaskIds, List<String> devIds) {
        Map<String, Map<String, Integer>> items = this.tasks.computeIfAbsent(taskId, key -> new LinkedHashMap<>());
        devIds.forEach(devId -> subTaskIds.forEach(subTaskId ->
                items.computeIfAbsent(devId, key -> new LinkedHashMap<>()).put(subTaskId, 0)));
    }

    /**
     * 检查参数后提交任务的子任务项。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param subTaskIds 表示子任务标识的 {@link List}{@code <}{@link String}{@code >}。
     * @param devIds 表示设备标识的 {@link List}{@code <}{@link String}{@code >}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，成功时数据为任务标识。
     */
    Response<String> start(String taskId, List<String> subTaskIds, List<String> devIds) {
        if (isBlank(taskId)) {
            return Responses.failed("The task id cannot be empty.");
        }
        if (subTaskIds == null || subTaskIds.isEmpty()) {
            return Responses.failed("No sub task is given.");
        }
        if (devIds == null || devIds.isEmpty()) {
            return Responses.failed("No device is selected.");
        }
        this.submit(taskId, subTaskIds, devIds);
        return Responses.success(taskId);
    }

    /**
     * 记录任务结果所在的目录。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param directory 表示目录的 {@link String}。
     */
    void setDirectory(String taskId, String directory) {
        this.directories.put(taskId, directory);
    }

    /**
     * 获取任务结果所在的目录。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示目录的 {@link String}，没有记录时为 {@code null}。
     */
    String getDirectory(String taskId) {
        return this.directories.get(taskId);
    }

    /**
     * 使任务中未完成的子任务项前进，并返回其副本。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示设备到子任务进度的 {@link Map}，任务不存在时为 {@code null}。
     */
    synchronized Map<String, Map<String, Integer>> advance(String taskId) {
        Map<String, Map<String, Integer>> items = this.find(taskId);
        if (items != null) {
            items.values().forEach(steps -> steps.replaceAll((subTaskId, progress) -> Math.min(100, progress + STEP)));
        }
        return this.copy(items);
    }

    /**
     * 获取任务的子任务项的副本。
     * <p>任务标识依次按原样、加 {@code _default} 后缀、以及 {@code 任务标识_设备标识}（只取该设备）查找。</p>
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示设备到子任务进度的 {@link Map}，任务不存在时为 {@code null}。
     */
    synchronized Map<String, Map<String, Integer>> snapshot(String taskId) {
        return this.copy(this.find(taskId));
    }

    /**
     * 使任务中指定的子任务项从头开始。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param subTaskIds 表示子任务标识的 {@link List}{@code <}{@link String}{@code >}，为 {@code null} 时表示全部。
     * @param devIds 表示设备标识的 {@link List}{@code <}{@link String}{@code >}，为 {@code null} 时表示全部。
     * @return 表示任务是否存在的 {@code boolean}。
     */
    synchronized boolean restart(String taskId, List<String> subTaskIds, List<String> devIds) {
        Map<String, Map<String, Integer>> items = this.find(taskId);
        if (items == null) {
            return false;
        }
        items.entrySet()
                .stream()
                .filter(entry -> devIds == null || devIds.contains(entry.getKey()))
                .forEach(entry -> entry.getValue()
                        .replaceAll((subTaskId, progress) -> subTaskIds == null || subTaskIds.contains(subTaskId)
                                ? 0
                                : progress));
        return true;
    }

    private Map<String, Map<String, Integer>> find(String taskId) {
        if (taskId == null) {
            return null;
        }
        Map<String, Map<String, Integer>> items = this.tasks.get(taskId);
        if (items == null) {
            items = this.tasks.get(taskId + DEFAULT_SUFFIX);
        }
        int index = taskId.lastIndexOf(SEPARATOR);
        if (items == null && index > 0) {
            Map<String, Map<String, Integer>> base = this.find(taskId.substring(0, index));
            String devId = taskId.substring(index + 1);
            if (base != null && base.containsKey(devId)) {
                items = Collections.singletonMap(devId, base.get(devId));
            }
        }
        return items;
    }

    private Map<String, Map<String, Integer>> copy(Map<String, Map<String, Integer>> items) {
        if (items == null) {
            return null;
        }
        Map<String, Map<String, Integer>> copied = new LinkedHashMap<>();
        items.forEach((devId, steps) -> copied.put(devId, new LinkedHashMap<>(steps)));
        return copied;
    }

    /**
     * 获取集群。
     *
     * @return 表示集群标识到添加集群时的认证信息的 {@link Map}。
     */
    Map<String, StorageAuthForm> getClusters() {
        return this.clusters;
    }

    /**
     * 获取集群的管理 IP，不是已添加的集群时返回其标识。
     *
     * @param clusterId 表示集群标识的 {@link String}。
     * @return 表示集群 IP 的 {@link String}。
     */
    String clusterIp(String clusterId) {
        StorageAuthForm form = clusterId == null ? null : this.clusters.get(clusterId);
        return form == null ? clusterId : form.getIp();
    }

    /**
     * 保存集群的服务器。
     *
     * @param clusterId 表示集群标识的 {@link String}。
     * @param added 表示服务器的 {@link List}{@code <}{@link Server}{@code >}。
     */
    synchronized void addServers(String clusterId, List<Server> added) {
        added.forEach(server -> {
            this.servers.put(server.getUid(), server);
            this.serverClusters.put(server.getUid(), clusterId);
        });
    }

    /**
     * 获取集群的服务器。任务标识的第一个 {@code _} 之前的部分为集群标识，与工具的规则一致。
     *
     * @param taskId 表示集群标识或任务标识的 {@link String}。
     * @return 表示服务器的 {@link List}{@code <}{@link Server}{@code >}。
     */
    synchronized List<Server> servers(String taskId) {
        String clusterId = clusterOf(taskId);
        return this.servers.values()
                .stream()
                .filter(server -> Objects.equals(this.serverClusters.get(server.getUid()), clusterId))
                .collect(Collectors.toList());
    }

    /**
     * 获取全部服务器。
     *
     * @return 表示服务器的 {@link List}{@code <}{@link Server}{@code >}。
     */
    synchronized List<Server> allServers() {
        return new ArrayList<>(this.servers.values());
    }

    /**
     * 获取服务器。
     *
     * @param uid 表示服务器标识的 {@link String}。
     * @return 表示服务器的 {@link Server}，不存在时为 {@code null}。
     */
    synchronized Server server(String uid) {
        return uid == null ? null : this.servers.get(uid);
    }

    /**
     * 删除服务器。
     *
     * @param uid 表示服务器标识的 {@link String}。
     * @return 表示服务器是否存在的 {@code boolean}。
     */
    synchronized boolean removeServer(String uid) {
        this.serverClusters.remove(uid);
        return this.servers.remove(uid) != null;
    }

    /**
     * 获取任务标识所属的集群标识，即第一个 {@code _} 之前的部分。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @return 表示集群标识的 {@link String}。
     */
    static String clusterOf(String taskId) {
        return taskId == null ? null : taskId.split(SEPARATOR)[0];
    }

    /**
     * 获取进度对应的状态。
     *
     * @param progress 表示进度的 {@code double}。
     * @return 表示状态的 {@link String}。
     */
    static String status(double progress) {
        return progress >= 100 ? SUCCESS : RUNNING;
    }

    /**
     * 计算子任务项的平均进度，没有项时为 0。
     *
     * @param steps 表示子任务到进度的 {@link Map}。
     * @return 表示平均进度的 {@code double}。
     */
    static double average(Map<String, Integer> steps) {
        return steps.values().stream().mapToInt(Integer::intValue).average().orElse(0);
    }

    /**
     * 只保留指定的子任务。
     *
     * @param steps 表示子任务到进度的 {@link Map}。
     * @param subTaskIds 表示子任务标识的 {@link Collection}{@code <}{@link String}{@code >}，为 {@code null} 时表示全部。
     * @return 表示保留的子任务到进度的 {@link Map}。
     */
    static Map<String, Integer> only(Map<String, Integer> steps, Collection<String> subTaskIds) {
        Map<String, Integer> kept = new LinkedHashMap<>(steps);
        if (subTaskIds != null) {
            kept.keySet().retainAll(subTaskIds);
        }
        return kept;
    }

    /**
     * 统计设备的执行情况：设备的指定子任务全部完成为成功，有未完成的为运行中，没有指定子任务为未执行。
     *
     * @param items 表示设备到子任务进度的 {@link Map}，可以为 {@code null}。
     * @param subTaskIds 表示子任务标识的 {@link Collection}{@code <}{@link String}{@code >}。
     * @return 表示统计结果的 {@link TaskStatistics}。
     */
    static TaskStatistics statistics(Map<String, Map<String, Integer>> items, Collection<String> subTaskIds) {
        TaskStatistics statistics = TaskStatistics.builder().build();
        if (items == null) {
            return statistics;
        }
        items.values().stream().map(steps -> only(steps, subTaskIds)).forEach(steps -> {
            if (steps.isEmpty()) {
                statistics.setNoExecutedNum(statistics.getNoExecutedNum() + 1);
            } else if (average(steps) >= 100) {
                statistics.setSuccessNum(statistics.getSuccessNum() + 1);
            } else {
                statistics.setRunningNum(statistics.getRunningNum() + 1);
            }
        });
        return statistics;
    }

    /**
     * 构造任务详情：总进度为指定子任务项的平均进度，每个设备一条详情，列出其子任务项。
     *
     * @param items 表示设备到子任务进度的 {@link Map}，可以为 {@code null}。
     * @param subTaskIds 表示子任务标识的 {@link Collection}{@code <}{@link String}{@code >}。
     * @return 表示任务详情的 {@link MultiDeployTaskDetail}。
     */
    static MultiDeployTaskDetail detail(Map<String, Map<String, Integer>> items, Collection<String> subTaskIds) {
        Map<String, Integer> all = new LinkedHashMap<>();
        List<DeployTaskDetailVo> details = new ArrayList<>();
        if (items != null) {
            items.forEach((devId, steps) -> {
                Map<String, Integer> kept = only(steps, subTaskIds);
                if (kept.isEmpty()) {
                    return;
                }
                kept.forEach((subTaskId, progress) -> all.put(devId + SEPARATOR + subTaskId, progress));
                details.add(DeployTaskDetailVo.builder().stepTaskDetails(steps(devId, kept)).build());
            });
        }
        return MultiDeployTaskDetail.builder()
                .detail(DeployTaskDetail.builder().progress(average(all)).build())
                .deployTaskDetails(details)
                .build();
    }

    private static List<Object> steps(String devId, Map<String, Integer> steps) {
        List<Object> details = new ArrayList<>();
        steps.forEach((subTaskId, progress) -> {
            Map<String, Object> step = new LinkedHashMap<>();
            step.put("devId", devId);
            step.put("subTaskId", subTaskId);
            step.put("progress", progress);
            step.put("status", status(progress));
            details.add(step);
        });
        return details;
    }

    /**
     * 构造任务报告的内容：每个子任务项一行。
     *
     * @param title 表示报告标题的 {@link String}。
     * @param items 表示设备到子任务进度的 {@link Map}。
     * @return 表示报告各行的 {@link List}{@code <}{@link String}{@code >}。
     */
    static List<String> report(String title, Map<String, Map<String, Integer>> items) {
        List<String> lines = new ArrayList<>();
        lines.add("# " + title);
        lines.add("device,subTask,progress,status");
        items.forEach((devId, steps) -> steps.forEach((subTaskId, progress) ->
                lines.add(String.join(",", devId, subTaskId, String.valueOf(progress), status(progress)))));
        return lines;
    }

    /**
     * 把内容写入指定目录下的文件，目录不存在时创建。
     *
     * @param directory 表示目录的 {@link String}。
     * @param fileName 表示文件名的 {@link String}。
     * @param lines 表示文件各行的 {@link List}{@code <}{@link String}{@code >}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，成功时数据为文件的路径。
     */
    static Response<String> write(String directory, String fileName, List<String> lines) {
        if (isBlank(directory)) {
            return Responses.failed("The target directory is empty.");
        }
        try {
            Path parent = Paths.get(directory);
            Files.createDirectories(parent);
            Path file = parent.resolve(fileName);
            Files.write(file, lines, StandardCharsets.UTF_8);
            return Responses.success(file.toAbsolutePath().toString());
        } catch (IOException | InvalidPathException e) {
            return Responses.failed("Failed to write the file in " + directory + ": " + e.getMessage());
        }
    }

    /**
     * 检查文件是否存在。
     *
     * @param path 表示文件路径的 {@link String}。
     * @return 表示文件不存在时的失败原因的 {@link String}，文件存在时为 {@code null}。
     */
    static String checkFile(String path) {
        if (isBlank(path)) {
            return "The file path is empty.";
        }
        try {
            return Files.isRegularFile(Paths.get(path)) ? null : "The file does not exist: " + path;
        } catch (InvalidPathException e) {
            return "The file does not exist: " + path;
        }
    }

    /**
     * 构造只含文本值的 JSON 对象。
     *
     * @param keysAndValues 表示依次排列的键和值的 {@link String}{@code []}，值为 {@code null} 时写作空文本。
     * @return 表示 JSON 文本的 {@link String}。
     */
    static String json(String... keysAndValues) {
        List<String> members = new ArrayList<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            members.add(quote(keysAndValues[i]) + ":" + quote(keysAndValues[i + 1]));
        }
        return "{" + String.join(",", members) + "}";
    }

    private static String quote(String value) {
        return "\"" + Objects.toString(value, "").replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * 判断是否为 IPv4 地址。
     *
     * @param ip 表示待判断的 {@link String}。
     * @return 表示是否为 IPv4 地址的 {@code boolean}。
     */
    static boolean isIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * 判断字符串是否为空白。
     *
     * @param value 表示待判断的 {@link String}。
     * @return 表示是否为 {@code null} 或只含空白的 {@code boolean}。
     */
    static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
