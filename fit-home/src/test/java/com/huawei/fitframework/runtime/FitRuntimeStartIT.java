/*
 * Each test launches the runtime as a separate java process. The first test reads merged output on
 * a thread until the start line, stops the process with SIGTERM, and checks which plugins were
 * installed, started and stopped, and in what order. The second test reads only stderr from a
 * runtime given a missing directory. indexOf supplies the first-match positions that the order
 * checks compare.
 */
package com.huawei.fitframework.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * 像用户一样从构建布置的框架目录启动 FIT 运行时，并检查启动、停止和错误的框架目录。
 */
class FitRuntimeStartIT {
    private static final String FIT_HOME = System.getProperty("fit.home");
    private static final long TIMEOUT_SECONDS = 60;

    @Test
    void shouldStartFrameworkAndPluginsThenStopPluginsOnSigterm() throws Exception {
        int port;
        // it.port fixes the port, or 0 lets the system choose; the same port then serves HTTP and
        // the registry.
        try (ServerSocket socket = new ServerSocket(Integer.getInteger("it.port", 0))) {
            port = socket.getLocalPort();
        }
        // Only subdirectories count; their paths form plugin.directories, and their names join the
        // expected plugin list.
        File[] serverPlugins = new File(System.getProperty("server.plugins")).listFiles(File::isDirectory);
        Process process = launch(true, "framework.directory=" + FIT_HOME, "plugin.directories=" + Arrays.stream(
                serverPlugins).map(File::getPath).collect(Collectors.joining(",")), "server.http.port=" + port,
                "matata.registry.port=" + port);
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch started = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).lines()
                    .peek(lines::add)
                    .filter(line -> line.contains("Application started"))
                    .forEach(line -> started.countDown());
            // Counting down when output ends keeps the wait short if the runtime exits before
            // starting.
            started.countDown();
        });
        reader.start();
        started.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Liveness is sampled before SIGTERM, so the assertion below can tell a started runtime
        // from one that had already exited.
        boolean running = process.isAlive();
        // Process.destroy() 会关闭输出流而丢掉停止时的日志，故经进程句柄发送 SIGTERM。
        process.toHandle().destroy();
        boolean stopped = process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (!stopped) {
            process.destroyForcibly();
        }
        // Joining the reader after exit makes lines complete, including the stop logs.
        reader.join();
        assertTrue(stopped, "Not stopped on SIGTERM.");
        assertTrue(running && indexOf(lines, "Application started") >= 0, () -> String.join("\n", lines));

        // The expected names are the framework's plugin directories plus the server plugin
        // directories, sorted for comparison with the installed list.
        List<String> plugins = Stream.concat(Arrays.stream(new File(FIT_HOME, "plugins").listFiles(File::isDirectory)),
                        Arrays.stream(serverPlugins))
                .map(File::getName)
                .sorted()
                .collect(Collectors.toList());
        List<Integer> installs = new ArrayList<>();
        List<String> installed = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            int at = lines.get(i).indexOf("Install plugin in folder: ");
            if (at >= 0) {
                installs.add(i);
                // 26 is the length of "Install plugin in folder: ", so a line ending "Install
                // plugin in folder: /x/plugins/foo" yields foo.
                installed.add(new File(lines.get(i).substring(at + 26).trim()).getName());
            }
        }
        Collections.sort(installed);
        // The sorted lists ignore install order, but their equality still rules out a missing,
        // extra or repeated install.
        assertEquals(plugins, installed);
        // 框架插件先安装并预加载其单例（如 DefaultBrokerServer），之后才安装同级插件，整级装完再逐个启动。
        int preloaded = indexOf(lines, "DefaultBrokerServer Worker id is");
        assertTrue(indexOf(lines, "Start FIT platform.") < preloaded && preloaded < installs.get(0));
        assertTrue(installs.get(installs.size() - 1) < indexOf(lines, "Prepare to start plugin."));
        // Each expected plugin must log both a start line and a stop line.
        for (String plugin : plugins) {
            assertTrue(indexOf(lines, "Plugin started. [plugin=" + plugin + "]") >= 0, plugin + " not started.");
            assertTrue(indexOf(lines, "Plugin stopped. [plugin=" + plugin + "]") >= 0,
                    () -> plugin + " not stopped:\n" + String.join("\n", lines));
        }
    }

    @Test
    void shouldPrintOneLineErrorForMissingFrameworkDirectory() throws Exception {
        // The canonical path makes the logged frameworkDirectory match the regex exactly.
        String missing = new File(FIT_HOME, "missing").getCanonicalPath();
        // stderr stays separate here, so only error lines are counted.
        Process process = launch(false, "framework.directory=" + missing);
        assertTrue(process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS), "Not exited.");
        List<String> errors = new BufferedReader(new InputStreamReader(process.getErrorStream(),
                StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
        assertEquals(1, errors.size(), () -> String.join("\n", errors));
        // The regex requires a timestamp, the main thread, level ERROR and the message;
        // Pattern.quote keeps path characters such as . or \ literal.
        assertTrue(errors.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} main ERROR Fail to start fit "
                + "runtime: invalid framework directory\\. \\[frameworkDirectory=" + Pattern.quote(missing) + "]"),
                errors.get(0));
    }

    private static Process launch(boolean mergeErrors, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("fit.launcher.jar"),
                "com.huawei.fitframework.launch.FitLauncher"));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(mergeErrors).start();
    }

    /**
     * Returns the index of the first line containing text, or -1 if none does.
     */
    private static int indexOf(List<String> lines, String text) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
