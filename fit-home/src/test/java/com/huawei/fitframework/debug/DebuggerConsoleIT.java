/*
 * Launches one runtime with the debugger enabled that serves as its own registry, waits for its
 * start line, and writes all commands to standard input at once. It then checks the collected
 * output lines in order.
 */
package com.huawei.fitframework.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * 像用户一样以 -Ddebug.enabled=true 启动构建布置的、提供注册中心的 FIT 运行时，经标准输入一次写入多条调试命令，检查控制台的输出和停止。
 */
class DebuggerConsoleIT {
    private static final String FIT_HOME = System.getProperty("fit.home");
    private static final long TIMEOUT_SECONDS = 60;
    private static final String PROMPT = "[fit@worker-1]$ ";

    @Test
    void shouldRunTypedCommandsUntilStop() throws Exception {
        int port;
        // debugger.it.port fixes the port; otherwise 0 lets the system choose. The socket is
        // closed so the runtime can bind the port.
        try (ServerSocket socket = new ServerSocket(Integer.getInteger("debugger.it.port", 0))) {
            port = socket.getLocalPort();
        }
        String serverPlugins = System.getProperty("server.plugins");
        // One port serves both HTTP and the registry, so the runtime registers with itself; only
        // the registry and heartbeat server plugins are added.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Ddebug.enabled=true", "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("fit.launcher.jar"), "com.huawei.fitframework.launch.FitLauncher",
                "framework.directory=" + FIT_HOME,
                "plugin.directories=" + serverPlugins + "/fit-registry-server," + serverPlugins + "/fit-heartbeat-server",
                "server.http.port=" + port, "matata.registry.port=" + port)
                .redirectErrorStream(true)
                .start();
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            // Stripping the prompt turns a line such as "[fit@worker-1]$ true" into "true", so the
            // equality checks below match the command output.
            new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines()
                    .map(line -> line.replace(PROMPT, ""))
                    .peek(lines::add)
                    .filter(line -> line.equals("Start success"))
                    .forEach(line -> ready.countDown());
            // Counting down when output ends keeps the wait short if the process exits before
            // printing Start success.
            ready.countDown();
        });
        reader.start();
        // The result is ignored; the commands are sent anyway, and the output assertions report a
        // failed start.
        ready.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        try (OutputStream in = process.getOutputStream()) {
            // The final empty element ends stop with a newline; closing the stream also ends the
            // console's input.
            in.write(String.join("\n", "help", "SetSystemProperty(it.key, it-value, false)",
                    "invoke GetSystemProperty(it.key)", "Nobody(1)", "SetSystemProperty(it.key)",
                    "GetSystemProperty(it.key", "stop", "").getBytes(StandardCharsets.UTF_8));
        }
        boolean stopped = process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (!stopped) {
            process.destroyForcibly();
        }
        reader.join();
        String output = String.join("\n", lines);
        assertTrue(stopped, output);
        assertEquals(0, process.exitValue(), output);
        // The search starts at the registering line, and each expected line must come after the
        // previous one. The last six match, in order, the outputs of the six commands before stop.
        int at = lines.indexOf("System is registering services. Please wait a moment...");
        for (String expected : List.of("|_|   |___| |_|   debug console", "Start success",
                "help,h,man     Show all fit debug command", "true", "it-value",
                "No genericable method found, please check input", "Index 1 out of bounds for length 1",
                "Unrecognized command")) {
            // A miss gives -1 + at + 1 = at, so at 7 stays 7 and next > at fails.
            int next = lines.subList(at + 1, lines.size()).indexOf(expected) + at + 1;
            assertTrue(next > at, () -> expected + " missing or out of order:\n" + output);
            at = next;
        }
        // The debugger plugin's stop line must follow the last expected line.
        assertTrue(lines.subList(at, lines.size()).stream()
                .anyMatch(line -> line.endsWith("Plugin stopped. [plugin=fit-debugger]")), output);
    }
}
