/*
 * Two Camunda external-task handlers drive a desktop install tool through shared context and
 * files. The start handler reads SoftwareInstallParams for the execution and launches the
 * version's run.bat through the bundled java.exe and executor jar. It then waits 30 seconds and
 * reports success or failure. The loop handler finds a runningFlag file beside that same run.bat
 * and reports finished once it can take an exclusive lock on it. A missing flag fails the task,
 * while a lock still held elsewhere leaves the task unreported.
 */
package com.huawei.yinglong.distributed.software.bpm;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.exception.FitException;
import com.huawei.ism.tool.obase.utils.OSCmdUtils;
import com.huawei.yinglong.bpm.BpmContextService;
import com.huawei.yinglong.distributed.software.entity.SoftwareInstallParams;
import com.huawei.yinglong.smartkit.base.util.FilePathUtils;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.engine.RuntimeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;

/**
 * 软件安装任务类，通过bat脚本调起前台工具
 */
@Fitable
@AllArgsConstructor
public class SoftwareInstallationTask {
    private static final Logger log = LoggerFactory.getLogger(SoftwareInstallationTask.class);

    /**
     * Has two placeholders, filled in order with the language code and the version folder, under
     * the parent of the default user dir.
     */
    private static final String DEVICE_MANAGER_CLIENT_BAT_PATH = new File(SystemEnvUtil.getDefaultUserDir()).getParent()
            + File.separator + "FusionStorageDeviceManagerClient" + File.separator + "%s" + File.separator
            + "%s" + File.separator + "run.bat";

    /**
     * Matched by substring against the requested version, so list order decides the winner if
     * several are contained.
     */
    private static final List<String> SUPPORT_VERSIONS = Arrays.asList("8.1.5", "8.2.0", "8.2.1");

    private final RuntimeService runtimeService;

    private final BpmContextService bpmContextService;

    /**
     * 下发执行后台客户端任务外部任务
     *
     * @return 返回任务对象
     */
    @ExternalTaskSubscription(value = "startSoftwareInstallation")
    @Bean
    public ExternalTaskHandler startSoftwareInstallation() {
        return (externalTask, externalTaskService) -> {
            log.info("start software installation.");
            SoftwareInstallParams params = bpmContextService.getContext(externalTask.getExecutionId(),
                    SoftwareInstallParams.class);
            params.setTaskId(externalTask.getProcessInstanceId());
            try {
                startTool(params.getSoftwareVersion());
                // 启动工具后等待30秒
                Thread.sleep(30000L);
                bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
            } catch (FitException | InterruptedException e) {
                log.error("start software installation failed.", e);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
            }
        };
    }

    /**
     * 执行软件安装任务外部任务
     *
     * @return 返回任务对象
     */
    @ExternalTaskSubscription(value = "loopSoftwareInstall", lockDuration = 1000L)
    @Bean
    public ExternalTaskHandler loopSoftwareInstall() {
        // With a 1000 ms lock, a run that ends without reporting lets the engine hand the task out
        // again soon, so the flag is polled repeatedly.
        return (externalTask, externalTaskService) -> {
            log.info("start loopSoftwareInstall.");
            SoftwareInstallParams params = bpmContextService.getContext(externalTask.getExecutionId(),
                    SoftwareInstallParams.class);
            File runningFlag;
            try {
                // Uses the same version fallback as startTool, so both handlers look in the same
                // folder.
                runningFlag = new File(getDeviceManagerClientBatFile(params.getSoftwareVersion()).getParent(),
                        "runningFlag");
                if (!runningFlag.exists()) {
                    // 标志文件不存在则直接退出
                    bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                    return;
                }
            } catch (FitException e) {
                log.error("runningFlag file is not found.", e);
                bpmContextService.notifyInvocationFailed(externalTask, externalTaskService);
                return;
            }
            // 尝试获取文件锁，获取到文件锁则表示安装完成
            try (FileOutputStream fos = new FileOutputStream(runningFlag);
                 FileLock fileLock = fos.getChannel().tryLock()) {
                // tryLock returns null while another process holds the lock, meaning the tool is
                // still running; the task is then left unreported. Opening the stream truncates
                // the flag file.
                if (fileLock != null) {
                    bpmContextService.notifyInvocationFinished(externalTask, externalTaskService);
                }
            } catch (IOException e) {
                // ignore
            }
        };
    }

    private static void startTool(String softwareVersion) throws FitException {
        // 获取执行jar包依赖的jre
        File jreDir = new File(new File(SystemEnvUtil.getDefaultUserDir()).getParentFile().getParentFile(), "jre");
        String jreCmd = getPathInCmd(FilePathUtils.getCanonicalPath(new File(jreDir,
                "bin" + File.separator + "java.exe")));
        String executorCmd = getPathInCmd(FilePathUtils.getCanonicalPath(getExecutorFile()));
        File clientBatFile = getDeviceManagerClientBatFile(softwareVersion);
        String startToolCmd = getPathInCmd(FilePathUtils.getCanonicalPath(clientBatFile));
        // Yields CMD /C <java.exe> -jar <executor jar> <run.bat>, each path made space-safe by
        // getPathInCmd.
        String cmd = String.format(Locale.ROOT, "CMD /C %s -jar %s %s", jreCmd, executorCmd, startToolCmd);
        log.info("execute cmd : {}", cmd);
        String result = OSCmdUtils.executeCmd(cmd, 60);
        log.info("execute result : {}", result);
    }

    @NonNull
    private static File getExecutorFile() throws FitException {
        // Keeps a %s so each candidate jar name is put into the same lib folder; executor.jar is
        // tried first.
        String executorPath = SystemEnvUtil.getDefaultUserDir() + File.separator + "lib" + File.separator + "%s";
        File executor = new File(String.format(Locale.ROOT, executorPath, "executor.jar"));
        if (executor.exists()) {
            return executor;
        }
        // 回退到快照版本的jar包名
        File snapshotExecutor = new File(String.format(Locale.ROOT, executorPath, "executor-1.0-SNAPSHOT.jar"));
        if (snapshotExecutor.exists()) {
            return snapshotExecutor;
        }
        throw new FitException("executor file not found");
    }

    /**
     * 获取安装路径文件
     *
     * @param softwareVersion 软件版本
     * @return DeviceManagerClientBatFile 安装路径
     * @throws FitException 文件不存在时抛出
     */
    @NonNull
    public static File getDeviceManagerClientBatFile(String softwareVersion) throws FitException {
        // For "V8.2.1SPC100" the match is 8.2.1; for "8.3.0", which contains none of the entries,
        // it falls back to 8.2.0.
        String version = SUPPORT_VERSIONS.stream()
                .filter(softwareVersion::contains)
                .findFirst()
                .orElse("8.2.0");
        String filePath = String.format(Locale.ROOT, DEVICE_MANAGER_CLIENT_BAT_PATH,
                SystemEnvUtil.getLanguage().getLanguage(), version);
        File batFile = new File(filePath);
        if (batFile.exists()) {
            return batFile;
        }
        throw new FitException(String.format("file %s not found", filePath));
    }

    private static String getPathInCmd(String path) {
        // Quotes each space so CMD keeps the path as one token: C:\Program Files\x becomes
        // C:\Program" "Files\x.
        return path.replace(" ", "\" \"");
    }
}
