/*
 * Starts the launcher as a child process with debug enabled and reads its output on a second
 * thread into a shared list. Once it has started, the test writes two debugger commands to its
 * standard input. It passes when true appears before blue in that output and no line reports a
 * missing genericable configuration. The finally block destroys the process and joins the reader
 * before the assertions read the list.
 */
package com.huawei.fitframework.broker;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * 在构建布置的框架目录启动提供注册中心的 FIT 运行时，经调试器的调用命令以默认服务实现的代理调用框架自身的泛服务：
 * 系统变量设置后可以读回。
 */
class BrokerLocalCallIT {
    @Test
    void shouldSetThenReadSystemPropertyThroughProxies() throws Exception {
        // The operating system picks a free port, which is released before the runtime binds it
        // for both HTTP and the registry.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String serverPlugins = System.getProperty("server.plugins");
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Ddebug.enabled=true", "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("fit.launcher.jar"), "com.huawei.fitframework.launch.FitLauncher",
                "framework.directory=" + System.getProperty("fit.home"),
                "plugin.directories=" + serverPlugins + "/fit-registry-server," + serverPlugins
                        + "/fit-heartbeat-server",
                "server.http.port=" + port, "matata.registry.port=" + port).redirectErrorStream(true).start();
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8)).lines().forEach(lines::add));
        reader.start();
        try (Writer commands = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            waitFor(lines, "Start success");
            // Both commands go in one write; the set is expected to print true and the get to
            // print blue. Waiting for blue therefore waits for both.
            commands.write("SetSystemProperty(zone, blue, false)\nGetSystemProperty(zone)\n");
            commands.flush();
            waitFor(lines, "blue");
        } finally {
            // Normal shutdown is requested first, with up to 60 seconds to finish, before the
            // forcible destroy. The reader ends once the output stream closes.
            process.toHandle().destroy();
            process.waitFor(60, TimeUnit.SECONDS);
            process.destroyForcibly();
            reader.join();
        }
        // Takes the first matching line for each output, and true must come before blue.
        int set = indexOf(lines, "true");
        assertTrue(set >= 0 && set < indexOf(lines, "blue"), () -> String.join("\n", lines));
        assertFalse(lines.stream().anyMatch(line -> line.contains("Genericable configuration not found")));
    }

    private static void waitFor(List<String> lines, String output) throws InterruptedException {
        // Polls every 100 ms up to 600 times, about a minute, then asserts with the full output as
        // the message.
        for (int i = 0; i < 600 && indexOf(lines, output) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(indexOf(lines, output) >= 0, () -> String.join("\n", lines));
    }

    /**
     * 调试器的输出跟在没有换行的提示符之后，或者在日志插入时单独成行。
     */
    private static int indexOf(List<String> lines, String output) {
        // Holds the list's lock while iterating by index, because the reader thread may still be
        // appending.
        synchronized (lines) {
            for (int i = 0; i < lines.size(); i++) {
                // A line matches when it equals the output or ends with "$ " followed by it, for
                // example a line ending in "$ blue".
                if (lines.get(i).equals(output) || lines.get(i).endsWith("$ " + output)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
