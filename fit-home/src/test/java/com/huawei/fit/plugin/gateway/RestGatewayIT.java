/*
 * Lays out a fresh copy of the framework directory and starts the launcher as a separate Java
 * process on one port. It then waits for the start message before the tests send HTTP requests
 * through the shared client. start, the tests and stop share the static process, reader thread,
 * output lines and base URL. start must therefore complete first, and stop ends the process and
 * joins the reader. Each test checks one group of gateway behaviour: parameter sources and body
 * kinds, error forms, file downloads, and routing and rule conversion.
 */
package com.huawei.fit.plugin.gateway;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fit.demo.gateway.DemoFitables;
import com.huawei.fit.demo.gateway.DemoGenericables;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

/**
 * 在构建布置的框架目录的副本上像用户一样启动 FIT 运行时，加入测试插件 gateway-demo、网关后端和规则引擎的替身以及映射文件，
 * 经 HTTP 请求检查网关把请求映射为泛服务调用。
 */
class RestGatewayIT {
    /**
     * basedir comes from the build and falls back to the working directory. HOME is rebuilt under
     * target on every run.
     */
    private static final Path BASE = Paths.get(System.getProperty("basedir", "."));
    private static final Path HOME = BASE.resolve("target/gateway-it/fitframework");
    private static final String BOUNDARY = "gateway-it-boundary";

    /**
     * The reader thread appends every line the runtime prints. The start check joins these lines
     * into its failure message.
     */
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static Process process;
    private static Thread reader;
    private static String url;

    @BeforeAll
    static void start() throws Exception {
        layOutHome();
        // A fixed port can be given through gateway.it.port. Otherwise the operating system picks
        // a free port, and the socket releases it before the runtime binds it.
        int port = Integer.getInteger("gateway.it.port", 0);
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        // The same port is passed as both the HTTP port and the matata registry port. The registry
        // and heartbeat server plugins are added from the server.plugins directory.
        url = "http://127.0.0.1:" + port;
        String serverPlugins = System.getProperty("server.plugins");
        // The java.net package is opened to unnamed modules, and stderr is merged into stdout so
        // the reader sees all output in one stream.
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", System.getProperty("fit.launcher.jar"),
                "com.huawei.fitframework.launch.FitLauncher", "framework.directory=" + HOME,
                "plugin.directories=" + serverPlugins + "/fit-registry-server," + serverPlugins
                        + "/fit-heartbeat-server",
                "server.http.port=" + port, "matata.registry.port=" + port).redirectErrorStream(true).start();
        // The latch opens on the first line containing Application started. The reader keeps
        // consuming output for the rest of the run.
        CountDownLatch started = new CountDownLatch(1);
        reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8)).lines().forEach(line -> {
                    LINES.add(line);
                    if (line.contains("Application started")) {
                        started.countDown();
                    }
                }));
        reader.start();
        // After 60 seconds without the start line, the test fails with all captured output as the
        // message.
        assertTrue(started.await(60, TimeUnit.SECONDS), () -> String.join("\n", LINES));
    }

    @AfterAll
    static void stop() throws Exception {
        // destroy asks the process to end, and it is killed forcibly if it has not exited after 60
        // seconds. The reader's stream closes with the process, so join can follow.
        process.toHandle().destroy();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        reader.join();
    }

    @Test
    void shouldCallMappedGenericablesWithParametersFromEachSource() throws Exception {
        // One request feeds all five echo parameters: 42 from the path, find from the query, hdr
        // from a header, abc from the session cookie and user from the JSON body.
        HttpResponse<String> echo = send(HttpRequest.newBuilder(URI.create(url + "/demo/users/42?q=find"))
                .header("X-Demo", "hdr")
                .header("Cookie", "session=abc")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"user\":{\"name\":\"Ann\",\"age\":7}}")));
        assertEquals(200, echo.statusCode());
        assertEquals("{\"id\":\"42\",\"query\":\"find\",\"header\":\"hdr\",\"cookie\":\"abc\","
                + "\"user\":{\"name\":\"Ann\",\"age\":7}}", echo.body());

        // The octet-stream body reaches binary as raw bytes, giving size 9 for raw bytes.
        HttpResponse<String> binary = send(HttpRequest.newBuilder(URI.create(url + "/demo/bytes"))
                .header("Content-Type", "application/octet-stream")
                .POST(HttpRequest.BodyPublishers.ofString("raw bytes")));
        assertEquals("{\"size\":9,\"text\":\"raw bytes\"}", binary.body());

        HttpResponse<String> upload = send(upload("a.txt"));
        assertEquals(200, upload.statusCode());
        assertEquals("{\"note\":\"hi\",\"fileName\":\"a.txt\",\"content\":\"hello file\"}", upload.body());
        // The same multipart request with the file name evil.exe is answered with 415, while a.txt
        // passes.
        assertEquals(415, send(upload("evil.exe")).statusCode());
    }

    @Test
    void shouldAnswerUnmappedUriAndFailuresInTheirErrorForms() throws Exception {
        // An unmapped path gives 404. OPTIONS on /demo/who answers with GET as the Allow header
        // value.
        assertEquals(404, send(HttpRequest.newBuilder(URI.create(url + "/demo/nothing"))).statusCode());
        HttpResponse<String> options = send(HttpRequest.newBuilder(URI.create(url + "/demo/who"))
                .method("OPTIONS", HttpRequest.BodyPublishers.noBody()));
        assertEquals("GET", options.headers().firstValue("Allow").orElse(null));

        // A FitException becomes status 500 with body code:message. A WebException keeps its own
        // status and headers and gets a JSON body of code and message.
        HttpResponse<String> failed = send(HttpRequest.newBuilder(URI.create(url + "/demo/judgements/fit")));
        assertEquals(500, failed.statusCode());
        assertEquals("1001:Judged as failed.", failed.body());

        HttpResponse<String> web = send(HttpRequest.newBuilder(URI.create(url + "/demo/judgements/web")));
        assertEquals(409, web.statusCode());
        assertEquals("conflict", web.headers().firstValue("X-Judgement").orElse(null));
        assertEquals("{\"code\":409,\"message\":\"Judged as conflict.\"}", web.body());
    }

    @Test
    void shouldReturnFileByDownloadAndStreamItByFluentDownload() throws Exception {
        // The expected bytes come from the same content method the implementation uses. The plain
        // download and the streamed fluent download must both return the whole file with the same
        // headers.
        byte[] content = DemoFitables.content("report.txt");
        HttpResponse<byte[]> download = assertFile(content, "/demo/files/report.txt");
        assertTrue(download.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
        assertFile(content, "/demo/streams/report.txt");
    }

    @Test
    void shouldRouteByLoadBalanceConfigAndConvertByRule() throws Exception {
        // Configuration routes /demo/who to who-second. fine passes through judge unchanged, and
        // the rules path returns it converted to judged fine.
        assertEquals("second", send(HttpRequest.newBuilder(URI.create(url + "/demo/who"))).body());
        assertEquals("fine", send(HttpRequest.newBuilder(URI.create(url + "/demo/judgements/fine"))).body());
        assertEquals("judged fine", send(HttpRequest.newBuilder(URI.create(url + "/demo/rules/fine"))).body());
    }

    /**
     * Sends synchronously and reads the body as a string.
     */
    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Downloads a path as bytes and checks the status, the exact content, the attachment file name
     * and a Content-Length equal to the byte count. The path serves as the assertion message, so a
     * failure names the route.
     */
    private static HttpResponse<byte[]> assertFile(byte[] content, String path) throws Exception {
        HttpResponse<byte[]> file = CLIENT.send(HttpRequest.newBuilder(URI.create(url + path)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode(), path);
        assertArrayEquals(content, file.body(), path);
        assertEquals("attachment;filename=report.txt", file.headers().firstValue("Content-Disposition").orElse(null));
        assertEquals(String.valueOf(content.length), file.headers().firstValue("Content-Length").orElse(null));
        return file;
    }

    private static HttpRequest.Builder upload(String fileName) {
        // Builds a two-part multipart body by hand: a note field hi and a text file hello file
        // under the given name. Each part ends with CRLF, and the body closes with the boundary
        // followed by --.
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\nhello file\r\n--" + BOUNDARY + "--\r\n";
        return HttpRequest.newBuilder(URI.create(url + "/demo/uploads"))
                .header("Content-Type", "multipart/form-data; boundary=" + BOUNDARY)
                .POST(HttpRequest.BodyPublishers.ofString(body));
    }

    /**
     * 复制框架目录，叠加 src/test/resources/gateway-it 中的映射文件和配置，并放入测试插件和替身的 JAR：泛服务接口放入
     * shared，与框架的泛服务一样由共享类加载器加载。
     */
    private static void layOutHome() throws Exception {
        // Deletes an earlier layout children first: reverse path order puts every entry before the
        // directory that contains it.
        if (Files.exists(HOME)) {
            try (Stream<Path> paths = Files.walk(HOME)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // The framework directory is copied first and the gateway-it resources are added over it.
        // Files.copy without options throws FileAlreadyExistsException, so the resources must not
        // contain files that already exist in the framework copy.
        copy(Paths.get(System.getProperty("fit.home")), HOME);
        copy(BASE.resolve("src/test/resources/gateway-it"), HOME);
        // The location of the test classes is the root from which class files are packed.
        Path classes = Paths.get(DemoFitables.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Each jar call takes the named class together with its nested classes, so the shared JAR
        // carries all six genericable interfaces.
        jar(classes, DemoGenericables.class, HOME.resolve("shared/gateway-demo-genericables.jar"));
        jar(classes, DemoFitables.class, HOME.resolve("plugins/gateway-demo/lib/gateway-demo.jar"));
        // The backend and rule-engine JARs come from build-set system properties and go into their
        // own plugin lib directories.
        Files.createDirectories(HOME.resolve("plugins/gateway-backend/lib"));
        Files.copy(Paths.get(System.getProperty("gateway.backend.jar")),
                HOME.resolve("plugins/gateway-backend/lib/gateway-backend.jar"));
        Files.createDirectories(HOME.resolve("plugins/rule-engine/lib"));
        Files.copy(Paths.get(System.getProperty("rule.engine.jar")),
                HOME.resolve("plugins/rule-engine/lib/rule-engine.jar"));
    }

    private static void copy(Path from, Path to) throws IOException {
        // The walk visits each directory before its contents, so target directories exist before
        // files are copied into them. Targets are resolved from the relative path as a string.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
    }

    /**
     * 把类及其内部类的类文件打入 JAR。
     */
    private static void jar(Path classes, Class<?> clazz, Path jar) throws IOException {
        // The package directory holds the class files. Matching the simple name plus .class, or
        // the simple name plus $, picks the class and its nested classes.
        Path directory = classes.resolve(clazz.getPackageName().replace('.', '/'));
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             Stream<Path> files = Files.list(directory)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.getFileName().toString();
                if (name.equals(clazz.getSimpleName() + ".class") || name.startsWith(clazz.getSimpleName() + "$")) {
                    // Entry names are made relative to the classes root with forward slashes, so
                    // the package path is kept inside the JAR.
                    out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                    Files.copy(file, (OutputStream) out);
                    out.closeEntry();
                }
            }
        }
    }
}
