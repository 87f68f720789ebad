/*
 * REST endpoints under /system that report the service's state and close it down. Both shutdown
 * paths close the operation log and call the tool service's shutdown. They then hand process exit
 * to a background task and answer success at once, so the reply can reach the caller before the
 * JVM ends. The plain shutdown and the closeable check both refuse while the tool service reports
 * a running task. Readiness comes from the shared ApplicationReadyEventListener bean.
 */
package com.huawei.yinglong.smartkit.frame.controller;

import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.smartkit.base.util.ResourceUtils;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;
import com.huawei.yinglong.smartkit.frame.ApplicationReadyEventListener;
import com.huawei.yinglong.smartkit.frame.ToolManageService;
import com.huawei.yinglong.smartkit.frame.util.OperaLogUtil;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统操作接口，它主要提供了系统信息查询能力
 */
@RestController
@RequestMapping("/system")
public class SystemController {
    private static final Logger log = LoggerFactory.getLogger(SystemController.class);

    private final ToolManageService toolManageService;
    private final ApplicationReadyEventListener readyEventListener;

    /**
     * 关闭工具；如果检测到有任务运行，则无法关闭工具
     *
     * @return 关闭工具成功/失败响应
     */
    @DeleteMapping
    public Response<?> shutdown() {
        // Nothing is closed when a task is running; the caller gets a failure message and the
        // process stays up.
        if (toolManageService.hasRunningTask()) {
            log.info("Has running task , can not exist.");
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("close.tool.failed.for.has.running.task"), "");
        }
        OperaLogUtil.closeTools();
        toolManageService.shutdown();
        // Exit runs on another thread, so this method can return its response before stopServer
        // ends the process.
        CompletableFuture.runAsync(this::stopServer);
        return ResponseUtil.success();
    }

    /**
     * 强制关闭工具，无论处于任何状态都可以直接关闭工具
     *
     * @return 关闭工具成功/失败响应
     */
    @DeleteMapping("force")
    public Response<?> forceShutdown() {
        // Same sequence as shutdown but without the running-task check, so running tasks are cut
        // off.
        OperaLogUtil.closeTools();
        toolManageService.shutdown();
        CompletableFuture.runAsync(this::stopServer);
        return ResponseUtil.success();
    }

    /**
     * 通过 http 请求该接口可以判断服务是否已经启动成功
     *
     * @return 服务启动成功/失败响应
     */
    @GetMapping("/ready")
    public Response<?> checkApplicationReady() {
        // Both outcomes return a success response; the boolean payload carries the real state, so
        // callers can poll this endpoint during start-up.
        if (readyEventListener.isApplicationReady()) {
            return ResponseUtil.success(true);
        }
        return ResponseUtil.success(false);
    }

    /**
     * 通过 http 请求该接口可以判断工具是否已经被启动
     *
     * @return 工具启动中/运行中响应
     */
    @GetMapping("/info")
    public Response<?> querySystemInfo() {
        // Always true: getting any answer means the service is up.
        return ResponseUtil.success(true);
    }

    /**
     * 检查工具是否可以关闭，如果不存在正在运行的任务，该请求会返回成功，
     * 反之会返回关闭失败的响应
     *
     * @return 可以关闭/不可关闭响应
     */
    @GetMapping("/closeable")
    public Response<?> tryClosable() {
        // Same check as shutdown but with no side effects, so a client can ask before trying to
        // close the tool.
        if (toolManageService.hasRunningTask()) {
            return ResponseUtil.failed(ResourceUtils.getStringFromErrorMsg("close.tool.failed.for.has.running.task"), "");
        }
        return ResponseUtil.success();
    }

    private void stopServer() {
        // 等待返回值到达前端
        try {
            // A short fixed delay, 500 ms, so the pending HTTP response can be sent out before the
            // JVM stops.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the method still goes on to exit.
            log.warn("Abandon sleep.");
        }
        log.info("try to stop server");
        try {
            // exit(0) runs shutdown hooks; if it throws, halt(1) ends the process at once,
            // skipping the hooks, with a non-zero status.
            Runtime.getRuntime().exit(0);
        } catch (Throwable e) {
            log.error("system exit fail,try force exit", e);
            Runtime.getRuntime().halt(1);
        }
    }

    /**
     * <p>
     * describe：gain introduction of product.
     * </p>
     *
     * @return json message.
     */
    @GetMapping("/guidance")
    public Response<?> guidance() {
        return ResponseUtil.success(toolManageService.getHelpPath());
    }

    /**
     * get language.
     *
     * @return language group : {@link Response}
     */
    @GetMapping("/language")
    public Response<String> getCurrentLanguage() {
        // Only an exact match with Locale.ENGLISH gives "en"; for example, Locale.US has a country
        // part, is not equal, and yields "zh", as does any other locale.
        String language = Objects.equals(SystemEnvUtil.getLanguage(), Locale.ENGLISH) ? "en" : "zh";
        return ResponseUtil.success(language);
    }

    public SystemController(ToolManageService toolManageService, ApplicationReadyEventListener readyEventListener) {
        this.toolManageService = toolManageService;
        this.readyEventListener = readyEventListener;
    }
}
