/*
 * Two Camunda external task handlers run a distributed firmware upgrade through an external tool.
 * The start handler loads UpgradeParams from the BPM context and looks up a Server for each uid.
 * It writes the servers and the upgrade type as JSON to a serverInfo file under the temp/upgrade
 * folder of the default user dir, then builds a batch script next to that file and runs it through
 * executor.jar with a bundled JRE, blocking until the process exits. The loop handler completes
 * its task only when it can take an exclusive lock on runningFlag in the tool directory, and then
 * empties the server-info directory.
 */
package com.huawei.yinglong.distributed.upgrade.bpm;

import com.alibaba.fastjson.JSON;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.context.UpdateConcurrentNumberContext;
import com.huawei.yinglong.distributed.upgrade.entity.UpgradeParams;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.QueryServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;
import com.huawei.yinglong.river.upgrade.storage.distributed.fireware.entity.UpgradeToolParams;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.spring.boot.starter.ClientProperties;
import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.camunda.bpm.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

/**
 * 升级任务External Task
 */
@Fitable
public class UpgradeExternalTask {
    private static final Logger log = LoggerFactory.getLogger(UpgradeExternalTask.class);

    /**
     * Folder name of the upgrade tool, resolved as a sibling of the default user dir by
     * getUpgradeToolDirFile.
     */
    private static final String UPGRADE_TOOL_DIR = "DistributedFWUpgrade";

    /**
     * Batch script written into the server-info directory by startTool and deleted in its finally
     * block.
     */
    private static final String START_BAT = "startTool.bat";

    @Fit
    private QueryServer queryServer;

    private String workerId;
    private final RuntimeService runtimeService;
    private final BpmContextService bpmContextService;

    /**
     * Constructor
     *
     * @param properties {@link ClientProperties}
     * @param runtimeService {@link RuntimeService}
     * @param bpmContextService {@link BpmContextService}
     */
    public UpgradeExternalTask(ClientProperties properties, RuntimeService runtimeService,
        BpmContextService bpmContextService) {
        workerId = properties.getWorkerId();
        this.runtimeService = runtimeService;
        this.bpmContextService = bpmContextService;
    }

    /**
     * 开始升级工具
     *
     * @return "startUpgradeTool" {@link ExternalTaskHandler}
     */
    @ExternalTaskSubscription("startUpgradeTool")
    @Bean
    public ExternalTaskHandler startUpgradeTool() {
        return (ExternalTask externalTask, ExternalTaskService externalTaskService) -> {
            // The context is looked up by the execution id of the fetched task, so the process
            // must have stored an UpgradeParams for that execution.
            UpgradeParams params = bpmContextService.getContext(externalTask.getExecutionId(),
                UpgradeParams.class);
            params.setTaskId(externalTask.getProcessInstanceId());
            try {
                // Uids are looked up in list order; a null uid list or any lookup exception lands
                // in the catch, which reports the invocation as failed.
                List<Server> servers = params.getUids()
                    .stream()
                    .map(queryServer::process)
                    .collect(Collectors.toList());
                // startTool blocks this handler until the launched process exits and a further 10
                // s pass, so success is reported only after that.
                startTool(writeServersInfo(servers, params.getUpgradeType()));
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            } catch (Exception e) {
                log.error("start upgrade tool failed.", e);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * 轮询刷新升级工具的运行状态
     *
     * @return "loopUpgradeTool" {@link ExternalTaskHandler}
     */
    @ExternalTaskSubscription(value = "loopUpgradeTool", lockDuration = 1000)
    @Bean
    public ExternalTaskHandler loopUpgradeTool() {
        // With lockDuration 1000 ms, a task this handler leaves uncompleted becomes fetchable
        // again about a second later, so the lock check repeats.
        return (ExternalTask externalTask, ExternalTaskService externalTaskService) -> {
            File runningFlag = new File(getUpgradeToolDirFile(), "runningFlag");
            try (FileOutputStream fos = new FileOutputStream(runningFlag)) {
                // tryLock returns null when another process holds an overlapping lock; the task is
                // then neither completed nor failed and waits for the next fetch.
                try (FileLock fileLock = fos.getChannel().tryLock()) {
                    if (Objects.nonNull(fileLock)) {
                        bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                        // The server-info directory is emptied only after the task is reported
                        // finished.
                        FileUtils.cleanDirectory(getServerInfoDir());
                    }
                }
            } catch (IOException e) {
                // Nothing to do.
            }
        };
    }

    /**
     * Builds the tool parameters from the servers and upgrade type, serializes them with fastjson,
     * and returns the serverInfo file, whose parent folder startTool also uses for the script.
     */
    private static File writeServersInfo(List<Server> servers, String upgradeType) throws IOException {
        File serverInfoDir = getServerInfoDir();
        // mkdirs must come first because cleanDirectory throws when the directory does not exist.
        serverInfoDir.mkdirs();
        File serverInfoFile = new File(serverInfoDir, "serverInfo");
        UpgradeToolParams params = UpgradeToolParams.builder().servers(servers).upgradeType(upgradeType).build();
        // Emptying the directory first leaves only the freshly written serverInfo inside it.
        FileUtils.cleanDirectory(serverInfoDir);
        String data = JSON.toJSONString(params);
        writeFile(new File(serverInfoDir, "serverInfo"), data);
        return serverInfoFile;
    }

    @NonNull
    private static File getServerInfoDir() {
        // Resolves to <default user dir>/temp/upgrade.
        return Paths.get(SystemEnvUtil.getDefaultUserDir(), "temp", "upgrade").toFile();
    }

    /**
     * Overwrites targetFile with the UTF-8 bytes of data; both streams are closed even if the
     * write throws.
     */
    private static void writeFile(File targetFile, String data) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(targetFile)) {
            try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                bos.write(data.getBytes(StandardCharsets.UTF_8));
                bos.flush();
            }
        }
    }

    private static void startTool(File devInfoFile) throws IOException, InterruptedException {
        File batFile = null;
        try {
            File upgradeToolFile = getUpgradeToolDirFile();
            String batData = buildStartToolData(devInfoFile, upgradeToolFile);
            batFile = new File(devInfoFile.getParentFile(), START_BAT);
            writeFile(batFile, batData);
            File jreDir = new File(new File(SystemEnvUtil.getDefaultUserDir()).getParentFile().getParentFile(), "jre");
            String jreCmd = getPathInCmd(new File(jreDir, "bin" + File.separator + "java.exe").getCanonicalPath());
            String executorCmd = getPathInCmd(getExecutorFile().getCanonicalPath());
            String startToolCmd = getPathInCmd(batFile.getCanonicalPath());
            // Gives CMD /C <java> -jar <executor> <script>, so the executor jar receives the
            // script path as its only argument.
            String cmd = "CMD /C " + jreCmd + " -jar " + executorCmd + " " + startToolCmd;
            Process process = Runtime.getRuntime().exec(cmd);
            // Stdout and stderr are read and logged once a second until the process exits.
            do {
                Thread.sleep(1000L);
                refreshOutput(process.getInputStream());
                refreshOutput(process.getErrorStream());
            } while (process.isAlive());
            // A fixed 10 s wait follows process exit before the method returns.
            Thread.sleep(10000L);
        } finally {
            // batFile stays null if the tool path or script text could not be built, and deletion
            // is attempted only once a script path exists.
            if (Objects.nonNull(batFile)) {
                FileUtils.delete(batFile);
            }
        }
    }

    @NonNull
    private static File getExecutorFile() {
        // Prefers lib/executor.jar and otherwise returns the snapshot-named jar without checking
        // that it exists.
        File executor = new File(SystemEnvUtil.getDefaultUserDir(), "lib" + File.separator + "executor.jar");
        if (executor.exists()) {
            return executor;
        }
        return new File(SystemEnvUtil.getDefaultUserDir(), "lib" + File.separator + "executor-1.0-SNAPSHOT.jar");
    }

    @NonNull
    private static File getUpgradeToolDirFile() {
        return new File(new File(SystemEnvUtil.getDefaultUserDir()).getParent(), UPGRADE_TOOL_DIR);
    }

    @NonNull
    private static String buildStartToolData(File devInfoFile, File upgradeToolPath) throws IOException {
        // Entries sit in a HashMap, so the set lines come out in no fixed order; each value
        // follows the equals sign unquoted.
        Map<String, String> env = new HashMap<>();
        env.put("language", SystemEnvUtil.getLanguage().toString());
        // The concurrency setting is read from the shared singleton when the script is built.
        env.put("concurrentNumber", String.valueOf(UpdateConcurrentNumberContext.getInstance()
            .getUpdateConcurrentNumber()));
        env.put("runMode", "test");
        env.put("framework.scene", "yinglong");
        env.put("deviceInfo", devInfoFile.getCanonicalPath());
        env.put("jsonScene",
            "{\"mainScene\":\"Upgrade\",\"subScene\":\"Upgrade_FSFW\",\"field\":\"Storage\",\"stepID\":"
                + "\"FwUpgrade\",\"stepTitleEn\":\"Distributed Storage Firmware Upgrade\"}");
        env.put("jsonSceneArgsList", "{\"toolDescription\":\"Fusion_Strg_Svr_Upgrade\"}");
        List<String> cmds = new ArrayList<>();
        // The script changes into the tool directory, sets each variable, then runs start.exe
        // there; lines are joined with CRLF.
        cmds.add("cd \"" + upgradeToolPath + "\"");
        cmds.addAll(env.entrySet()
            .stream()
            .map(keyValue -> "set " + keyValue.getKey() + "=" + keyValue.getValue())
            .collect(Collectors.toList()));
        cmds.add("start.exe");
        return String.join("\r\n", cmds);
    }

    /**
     * Wraps each space in quotes, e.g. C:\Program Files\x becomes C:\Program" "Files\x.
     */
    private static String getPathInCmd(String path) {
        return path.replace(" ", "\" \"");
    }

    private static void refreshOutput(InputStream is) throws IOException {
        if (is == null) {
            return;
        }
        while (true) {
            // available() counts only bytes readable without blocking, so the loop returns as soon
            // as the pipe is momentarily empty instead of waiting for end of stream.
            int len = is.available();
            if (len <= 0) {
                return;
            }
            byte[] bs = new byte[len];
            // read may return fewer bytes than available reported, so only bSize bytes are
            // decoded, using GBK.
            int bSize = is.read(bs);
            String outputStr = new String(bs, 0, bSize, "GBK");
            log.info("execute result : {}", outputStr);
        }
    }
}
