/*
 * layOutPlugins builds a temporary plugin tree once per class: an echo plugin holding the Echo
 * classes, and an echo-api plugin holding only the route config. The tests start runtimes through
 * launch, whose reader thread fills a concurrent line list that await polls. call posts to /fit
 * over HTTP or HTTPS through open, which also serves serverCertificate. Each test stops its
 * runtimes in finally, and port hands out ports either consecutively from it.port or from the
 * system.
 */
package com.huawei.fitframework.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV3;
import com.huawei.fitframework.broker.serialization.GenericVersion;
import com.huawei.fitframework.broker.serialization.RequestMetadata;
import com.huawei.fitframework.broker.serialization.ResponseMetadata;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.runtime.echo.Echo;
import com.huawei.fitframework.runtime.echo.EchoFitable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 在本机启动两个运行时：A 提供注册中心和心跳服务端，B 加载只有它提供的 {@link Echo} 插件。像远端调用方一样经 A 的
 * {@code /fit} 泛化调用 {@link Echo}，A 经注册中心找到 B 并经 {@code /fit} 调用它。另检查 HTTPS 下的同一调用，
 * 以及证书文件变更后的连接器重建。
 */
class RemoteCallIT {
    private static final String FIT_HOME = System.getProperty("fit.home");
    private static final Path SERVER_PLUGINS = Paths.get(System.getProperty("server.plugins"));
    private static final String V3_FITABLE = "24e0f8be6292486d9c0c8d7281127b15";
    private static final long TIMEOUT_SECONDS = 60;

    /**
     * Created once by layOutPlugins and shared by both tests; it holds the plugin directories, the
     * SSL properties file and the generated keystores.
     */
    private static Path plugins;
    /**
     * A positive it.port makes port return that number and then each following one; 0 falls back
     * to system-chosen ports.
     */
    private static int nextPort = Integer.getInteger("it.port", 0);

    @BeforeAll
    static void layOutPlugins() throws IOException {
        plugins = Files.createTempDirectory("fit-remote-call");
        // B 加载 Echo 的实现；A 只有 Echo 的 Broker 配置，没有它的实现。
        String config = "genericables." + Echo.GENERIC_ID + ".default=" + Echo.FITABLE_ID + "\ngenericables."
                + Echo.GENERIC_ID + ".fitables." + Echo.FITABLE_ID + ".aliases=echo\n";
        // Both plugins get the same route: Echo defaults to its fitable, and that fitable has the
        // alias echo. Only echo gets a lib directory with a jar.
        Files.writeString(Files.createDirectories(plugins.resolve("echo/conf")).resolve("fit.properties"), config);
        Files.writeString(Files.createDirectories(plugins.resolve("echo-api/conf")).resolve("fit.properties"), config);
        Files.createDirectories(plugins.resolve("echo/lib"));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve("echo/lib/echo.jar")))) {
            for (Class<?> clazz : Arrays.asList(Echo.class, EchoFitable.class)) {
                String entry = clazz.getName().replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(entry));
                // The full entry path is resolved through the class loader, so the same name
                // serves as the jar entry and the resource.
                jar.write(clazz.getClassLoader().getResourceAsStream(entry).readAllBytes());
            }
        }
    }

    @Test
    void shouldCallFitableOfOtherRuntimeOverFitUntilItUnregisters() throws Exception {
        int portA = port();
        int portB = port();
        List<String> linesA = new CopyOnWriteArrayList<>();
        List<String> linesB = new CopyOnWriteArrayList<>();
        // A and B both use A's port as their registry port; only A loads the registry and
        // heartbeat servers.
        Process a = launch(linesA, "plugin.directories=" + SERVER_PLUGINS.resolve("fit-registry-server") + ","
                + SERVER_PLUGINS.resolve("fit-heartbeat-server") + "," + plugins.resolve("echo-api"),
                "server.http.port=" + portA, "matata.registry.port=" + portA);
        Process b = launch(linesB, "plugin.directories=" + plugins.resolve("echo"), "server.id=worker-b",
                "server.http.port=" + portB, "matata.registry.port=" + portA);
        try {
            // A has no target for Echo until it logs the registration from worker-b, so the calls
            // start only after that line.
            await(linesA, "Start to register fitable. [fitableId=" + Echo.FITABLE_ID + ", workId=worker-b");
            // Body for the V3 generic call: Echo's genericable id, its arguments as the JSON text
            // ["hello"], and empty options.
            String echo = "[\"" + Echo.GENERIC_ID + "\", \"[\\\"hello\\\"]\", {}]";
            // V3 returns the result as JSON text inside a JSON string, so "echo: hello" arrives
            // quoted twice; the direct HTTPS call below gets it quoted once.
            assertEquals("\"\\\"echo: hello\\\"\"", call("http", portA, GenericInvokeV3.GENERIC_ID, V3_FITABLE, echo));
            // Empty text makes Echo fail on B, and its code and message reach the caller through A
            // unchanged.
            FitException failed = assertThrows(FitException.class, () -> call("http", portA,
                    GenericInvokeV3.GENERIC_ID, V3_FITABLE, echo.replace("hello", "")));
            assertEquals(Echo.EMPTY_TEXT, failed.getCode());
            assertEquals("Nothing to echo.", failed.getMessage());

            // SIGTERM lets B log its offline line before exiting, which the next assertion checks.
            stop(b);
            assertTrue(linesB.stream().anyMatch(line -> line.contains("Success to offline fit service.")));
            FitException gone = assertThrows(FitException.class,
                    () -> call("http", portA, GenericInvokeV3.GENERIC_ID, V3_FITABLE, echo));
            assertEquals("No target of fitable. [genericableId=" + Echo.GENERIC_ID + ", fitableId=" + Echo.FITABLE_ID
                    + "]", gone.getMessage());
        } finally {
            // For a process that has already exited, waitFor returns at once, so stopping B again
            // here costs nothing.
            stop(b);
            stop(a);
        }
    }

    @Test
    void shouldServeFitOverHttpsAndRebuildConnectorsWhenSslConfigFileIsReplaced() throws Exception {
        Path sslConfig = plugins.resolve("ssl.properties");
        Files.writeString(sslConfig, sslConfig("one"));
        int port = port();
        List<String> lines = new CopyOnWriteArrayList<>();
        Process runtime = launch(lines, "plugin.directories=" + SERVER_PLUGINS.resolve("fit-registry-server") + ","
                + SERVER_PLUGINS.resolve("fit-heartbeat-server") + "," + plugins.resolve("echo"),
                "server.http.port=" + port, "matata.registry.port=" + port, "server.http.ssl.enable=true",
                "server.http.ssl.config-file=" + sslConfig);
        try {
            await(lines, "Application started");
            // Calls Echo's own genericable and fitable directly over HTTPS, so the result is a
            // single JSON string.
            assertEquals("\"echo: hello\"", call("https", port, Echo.GENERIC_ID, Echo.FITABLE_ID, "[\"hello\"]"));
            assertEquals("CN=one", serverCertificate(port));

            // 像多数配置工具一样先写临时文件再改名替换，这一变更以新建事件到达。
            Path replacement = Files.writeString(plugins.resolve("ssl.properties.new"), sslConfig("two"));
            Files.move(replacement, sslConfig, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            // Polls up to 100 times every 100 ms, about 10 seconds. serverCertificate returns null
            // while the connector rebuilds, and null equals neither name.
            for (int i = 0; i < 100 && !"CN=two".equals(serverCertificate(port)); i++) {
                Thread.sleep(100);
            }
            assertEquals("CN=two", serverCertificate(port));
            // The call must also succeed on the rebuilt connector.
            assertEquals("\"echo: hello\"", call("https", port, Echo.GENERIC_ID, Echo.FITABLE_ID, "[\"hello\"]"));
        } finally {
            stop(runtime);
        }
    }

    private static int port() throws IOException {
        if (nextPort > 0) {
            return nextPort++;
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String sslConfig(String name) throws IOException, InterruptedException {
        // Keystores are named after the subject, such as two.p12 for CN=two, and are generated
        // only when missing.
        Path keystore = plugins.resolve(name + ".p12");
        if (!Files.exists(keystore)) {
            String keytoolPath = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process keytool = new ProcessBuilder(keytoolPath, "-genkeypair", "-alias", "fit", "-keyalg", "RSA",
                    "-dname", "CN=" + name, "-ext", "san=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12",
                    "-keystore", keystore.toString(), "-storepass", "changeit").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            assertEquals(0, keytool.waitFor());
        }
        // Returned as properties text that the runtime reads from the config-file path.
        return "keystoreFile=" + keystore + "\nkeystorePass=changeit\nkeystoreType=PKCS12\nclientAuth=false\n";
    }

    private static Process launch(List<String> lines, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-cp", System.getProperty("fit.launcher.jar"),
                "com.huawei.fitframework.launch.FitLauncher", "framework.directory=" + FIT_HOME));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The thread appends every output line; the CopyOnWriteArrayList lets await stream over
        // the lines while the list grows.
        new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                .lines()
                .forEach(lines::add)).start();
        return process;
    }

    private static void await(List<String> lines, String text) throws InterruptedException {
        // Polls every 100 ms for TIMEOUT_SECONDS * 10 = 600 rounds, about 60 seconds, then asserts
        // with the whole log as the message.
        for (int i = 0; i < TIMEOUT_SECONDS * 10 && lines.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(100);
        }
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), () -> String.join("\n", lines));
    }

    private static void stop(Process process) throws InterruptedException {
        // Process.destroy() 会关闭输出流而丢掉停止时的日志，故经进程句柄发送 SIGTERM。
        process.toHandle().destroy();
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }

    /**
     * 像框架的 HTTP 客户端一样经 {@code /fit} 以 JSON 格式调用服务实现，失败的响应抛出带其代码和信息的异常。
     */
    private static String call(String scheme, int port, String genericableId, String fitableId, String json)
            throws Exception {
        // Version 2 metadata with no tags; the json string is sent unchanged as the argument body.
        byte[] metadata = RequestMetadata.builder()
                .setVersion((short) 2)
                .setDataFormat((byte) 1)
                .setGenericVersion(GenericVersion.builder().setMajor((byte) 1).build())
                .setGenericId(genericableId)
                .setFitId(fitableId)
                .build()
                .serialize();
        HttpURLConnection connection = open(scheme, port);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("FIT-METADATA", Base64.getEncoder().encodeToString(metadata));
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(Base64.getEncoder()
                    .encodeToString(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8));
        }
        ResponseMetadata response =
                ResponseMetadata.deserialize(Base64.getDecoder().decode(connection.getHeaderField("FIT-METADATA")));
        // The body is decoded before the code check, so failed responses are read too.
        byte[] data = Base64.getDecoder().decode(connection.getInputStream().readAllBytes());
        if (response.getCode() != 0) {
            throw new FitException(response.getCode(), response.getMessage());
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 连接器重建期间握手可能失败，此时返回 {@code null}。
     */
    private static String serverCertificate(int port) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) open("https", port);
        try {
            connection.connect();
            // Subject of the first certificate in the server chain, such as CN=one.
            return ((X509Certificate) connection.getServerCertificates()[0]).getSubjectX500Principal().getName();
        } catch (IOException e) {
            return null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 测试生成的证书是自签名的，HTTPS 连接信任任何服务端证书，由调用方检查其主题。
     */
    private static HttpURLConnection open(String scheme, int port) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(scheme + "://127.0.0.1:" + port + "/fit").openConnection();
        if (connection instanceof HttpsURLConnection) {
            SSLContext context = SSLContext.getInstance("TLS");
            // The empty check methods accept any chain; only HTTPS connections get this socket
            // factory.
            context.init(null, new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {}

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {}

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
        }
        return connection;
    }
}
