/*
 * Runs the interactive debug console on a background thread. start() hands a CommandHandler to a
 * single-thread executor. The handler prints a startup message once, then keeps reading lines from
 * CmdIoService. For each line it asks DebugCmdFactory for the Command that handles it, executes
 * that command with the full line, and prints the result through the same service. The three
 * collaborators are injected once and shared by the debugger and its handler.
 */
package com.huawei.fitframework.debug;

import com.huawei.fit.sdk.context.ClearGlobalContext;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.debug.factory.DebugCmdFactory;
import com.huawei.fitframework.debug.service.CmdIoService;
import com.huawei.fitframework.runtime.FitDebugger;

import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * 默认的debugger实现
 */
@Slf4j
@Fitable
public class DefaultDebugger implements FitDebugger {
    /**
     * Resolved once at class load from the working directory, so a process started in /srv/app
     * reports /srv/app/logs/worker; it is shown only in the console hint after a failed command.
     */
    private static final String LOG_DIR = Paths.get(System.getProperty("user.dir"), "logs", "worker").toString();
    private final CmdIoService cmdIOService;
    private final DebugCmdFactory debugCmdFactory;
    private final ClearGlobalContext clearGlobalContext;
    /**
     * One worker thread and a queue that holds one task. The handler's loop ends only if reading
     * throws, so a second start() waits in the queue and a third is rejected by the executor's
     * default abort policy with RejectedExecutionException.
     */
    private final ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1));

    public DefaultDebugger(@Fit DebugCmdFactory debugCmdFactory, @Fit CmdIoService cmdIOService,
            ClearGlobalContext clearGlobalContext) {
        this.cmdIOService = cmdIOService;
        this.debugCmdFactory = debugCmdFactory;
        this.clearGlobalContext = clearGlobalContext;
    }

    @Override
    public void start() {
        this.threadPoolExecutor.submit(
                new CommandHandler(this.cmdIOService, this.debugCmdFactory, this.clearGlobalContext));
    }

    @RequiredArgsConstructor
    private static class CommandHandler implements Runnable {
        private final CmdIoService cmdIOService;
        private final DebugCmdFactory debugCmdFactory;
        private final ClearGlobalContext clearGlobalContext;

        @Override
        public void run() {
            this.cmdIOService.printStartupMessage();

            while (true) {
                Optional<String> command = this.cmdIOService.readCommand();
                // An empty read is skipped without calling doCommand, so the global context is
                // cleared only after real commands.
                command.ifPresent(this::doCommand);
            }
        }

        private void doCommand(String command) {
            // Every exception from lookup, execution or printing is caught here so the read loop
            // keeps running. clearGlobalContext.process() runs after every command, whether or not
            // it fails.
            try {
                Command debugCmd = this.debugCmdFactory.get(command);
                Object result = debugCmd.execute(command);
                this.cmdIOService.println(result);
            } catch (Exception e) {
                log.error(ExceptionUtils.getReason(e));
                log.debug("Exception stack trace.", e);
                log.debug("Exception cause stack trace.", e.getCause());
                // 错误不抛出，输出到控制台
                cmdIOService.println(ExceptionUtils.getReason(e));
                cmdIOService.println("For more detail message, check logs in directory: " + LOG_DIR);
            } finally {
                this.clearGlobalContext.process();
            }
        }
    }
}
