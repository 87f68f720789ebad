/*
 * Starts the service. main checks that the configured port is free, sets scene-dependent
 * properties, prepares the log directory and the single-instance lock, configures encryption and
 * self-signed certificates, then starts the external browser on a background thread and boots
 * Spring. A failed check returns before Spring runs, and a failed lock ends the process with exit
 * code 1. The browser thread relays the child process output to the log until that process exits.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import com.huawei.encryptbase.context.ApplicationContext;
import com.huawei.ism.tool.obase.utils.StringUtils;
import com.huawei.yinglong.bpm.util.PortCheckUtil;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;
import com.huawei.yinglong.smartkit.frame.util.CertsUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;

/**
 * 分布式部署工具启动服务类
 *
 */
public class DistributeServiceStart {
    private static final Logger LOG = LoggerFactory.getLogger(DistributeServiceStart.class);

    /**
     * 启动分布式基础运维
     *
     * @param args 参数
     */
    public static void main(String... args) {
        if (isPortInUse()) {
            return;
        }

        // Runs before SpringApplication.run so that the system properties it sets already exist
        // when the application context is created.
        RouteSelector.initEnvByScene();

        initLogDir();
        initRunningLock();

        // 初始化证书加密配置文件
        String kmcConfigPath = System.getenv("kmcConfigPath");
        // The encryption config path changes only when the kmcConfigPath environment variable is
        // set and not null per StringUtils.
        if (!StringUtils.isNULLStr(kmcConfigPath)) {
            ApplicationContext.getInstance().setAppEncryptConfigPath(kmcConfigPath);
        }

        // On failure any partly generated certificates are cleared, and main returns without
        // starting Spring.
        if (!CertsUtil.generateDefaultSelfSignedCerts()) {
            CertsUtil.clearDefaultSelfSignedCerts();
            LOG.error("generate default self sign cert failed.");
            return;
        }

        // 启动外部ElectronAPP
        CompletableFuture.runAsync(DistributeServiceStart::startBrowser);

        SpringApplication.run(ProcessApplication.class, args);
    }

    private static void initRunningLock() {
        if (!Context.lock()) {
            LOG.error("Get running flag lock failed. exit tool");
            // Closes the stream that lock() may have opened even when tryLock returned null,
            // before the JVM exits with status 1.
            Context.releaseLock();
            Runtime.getRuntime().exit(1);
        }
    }

    private static void initLogDir() {
        File logDir = new File("log");
        logDir.mkdirs();
    }

    private static boolean isPortInUse() {
        // 校验是否能绑定端口
        String value = PortCheckUtil.getYamlPropertyValue("server.port");
        // A missing or non-numeric server.port makes Integer.parseInt throw NumberFormatException
        // out of main.
        if (!(PortCheckUtil.isPortAvailable(Integer.parseInt(value)))) {
            LOG.error("port has been used.");
            return true;
        }
        return false;
    }

    /**
     * 执行启动外部程序
     */
    private static void startBrowser() {
        Process process;
        try {
            String browser = Paths.get(SystemEnvUtil.getDefaultUserDir(), "electron", "ftd-browser.exe").toString();
            // The executable path is quoted for cmd.exe so that spaces in the user directory
            // survive. The arguments are common and a route such as route=deploy.
            ProcessBuilder builder = new ProcessBuilder(
                "cmd.exe", "/c", "\"" + browser + "\"", "common", RouteSelector.getRouteParam4Electron());

            // 设置smartkit令牌
            String token = SystemEnvUtil.createSmartKitToken();
            SystemEnvUtil.saveSmartkitToken(token);
            builder.environment().put("token", token);

            // Stderr is merged into stdout, so draining one stream reads both.
            builder.redirectErrorStream(true);
            process = builder.start();
            // 进程存活期间循环读取并记录其输出
            while (true) {
                if (!process.isAlive()) {
                    break;
                }
                // Polls once a second. refreshOutput reads only the bytes already available, so
                // the loop does not wait on the child's output.
                Thread.sleep(1000L);
                refreshOutput(process.getInputStream());
            }
        } catch (Exception e) {
            LOG.error("Error exec!", e);
        }
    }

    private static void refreshOutput(InputStream is) throws IOException {
        if (is == null) {
            return;
        }
        while (true) {
            int len = is.available();
            if (len <= 0) {
                break;
            }
            byte[] bs = new byte[len];
            int bSize = is.read(bs);
            String outputStr = new String(bs, 0, bSize, Charset.defaultCharset());
            LOG.info("browser : {}", outputStr);
        }
    }
}
