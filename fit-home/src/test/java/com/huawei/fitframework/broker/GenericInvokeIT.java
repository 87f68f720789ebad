/*
 * Starts a local and a remote runtime once for the whole class, then runs every test through call.
 * call posts Base64 request metadata and a JSON argument array to the local runtime's /fit
 * endpoint, and turns a non-zero response code into a FitException. start must run first, because
 * it sets the static port that both launch and call read. The remote runtime starts only after the
 * local one, whose port it uses as its registry port. Both runtimes keep their state across tests,
 * so a route or value published by one test stays in effect for the tests after it.
 */
package com.huawei.fitframework.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fit.broker.GenericProxyErrors;
import com.huawei.fit.hakuna.kernel.broker.client.GenericDownload;
import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV2;
import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV3;
import com.huawei.fit.hakuna.system.worker.QueryConfigurations;
import com.huawei.fit.it.generic.Farewell;
import com.huawei.fit.it.generic.Farewells;
import com.huawei.fit.it.generic.Greet;
import com.huawei.fit.it.generic.Greeters;
import com.huawei.fit.it.generic.Report;
import com.huawei.fitframework.broker.serialization.GenericVersion;
import com.huawei.fitframework.broker.serialization.RequestMetadata;
import com.huawei.fitframework.broker.serialization.ResponseMetadata;
import com.huawei.fitframework.exception.FitException;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 在构建布置的框架目录启动两个 FIT 运行时，像其他运行时的 Broker 一样经 {@code /fit} 调用本地运行时中泛化调用的泛服务：
 * 按标识和 JSON 参数调用本地和远端的服务实现、下载文件、错误码，以及发布到配置中心替身的配置改变路由、配置值和查询到的默认服务实现。
 */
class GenericInvokeIT {
    /**
     * Genericable ids called through the generic services. GREET also prefixes the route keys
     * written into the greeter plugin's fit.properties and the key published to the configuration
     * center.
     */
    private static final String GREET = "6a0f4c1e2b3d4e5f8091a2b3c4d5e6f7";
    private static final String REPORT = "7b1e5d2f3c4a4b6c9d0e1f2a3b4c5d6e";
    private static final String FAREWELL = "8c2f6e3a4d5b4c7d9e0f1a2b3c4d5e6f";
    /**
     * Fitable ids sent as the fit id in request metadata, each used together with the genericable
     * id beside it in the calls below.
     */
    private static final String V3_FITABLE = "24e0f8be6292486d9c0c8d7281127b15";
    private static final String V2_FITABLE = "344e4b1e534a4517abf3d2c4383e134c";
    private static final String DOWNLOAD_FITABLE = "1966bd1a69dc4c8ea350da09f81a4bef";
    private static final String PUBLISH = "50dc43cdda47429289227789c73321ad";
    private static final String PUBLISH_FITABLE = "8769d70d303c41d0b9d263ada8c69f88";
    private static final String QUERY_CONFIGURATIONS_FITABLE = "3a9d662f0c004fe1abd1f46ab0502d4e";
    /** 调用方随每个请求发送的全局上下文的标签（106 GlobalContextTlvSerializer）。 */
    private static final int GLOBAL_CONTEXT_TAG = 1010;
    /**
     * One mapper writes the argument arrays in call and parses every response body and expected
     * value.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Each process is added here as soon as it starts, so stop reaches it even when launch later
     * fails its readiness assertion.
     */
    private static final List<Process> PROCESSES = new ArrayList<>();

    /**
     * Holds one copied framework directory per runtime, named local and remote; JUnit creates it
     * before start.
     */
    @TempDir
    static Path homes;

    /**
     * HTTP port of the local runtime; both runtimes also receive it as their registry port, and
     * call always posts to it.
     */
    private static int port;

    /**
     * 启动两个运行时：本地运行时另加注册中心服务端插件、共享的测试泛服务包和问候插件，远端运行时只另加告别插件，
     * 并向本地运行时的注册中心注册。
     */
    @BeforeAll
    static void start() throws Exception {
        // With it.port unset the value is 0 and freePort lets the system pick. With it.port set to
        // 9000, the local runtime gets 9000 and the remote one 9001.
        int basePort = Integer.getInteger("it.port", 0);
        port = freePort(basePort);
        int remotePort = freePort(basePort == 0 ? 0 : basePort + 1);
        Path home = copyHome("local");
        // The Greet and Report classes go into the home's shared directory, while the greeter
        // implementation goes into its own plugin's lib directory beside conf.
        jar(home.resolve("shared/it-genericables.jar"), Greet.class, Report.class);
        Path plugin = Files.createDirectories(home.resolve("plugins/it-greeters/conf"));
        jar(plugin.resolveSibling("lib/it-greeters.jar"), Greeters.class);
        // The greeting value Hi is what the casual greeting shows until the configuration center
        // publishes another value.
        Files.writeString(plugin.resolve("application.yml"), "greeting: Hi\n");
        // Each greetConfig entry becomes a line such as genericables.<GREET>.default=formal, so
        // formal is the default route at startup.
        Files.writeString(plugin.resolve("fit.properties"), greetConfig("formal").entrySet()
                .stream()
                .map(entry -> "genericables." + GREET + "." + entry.getKey() + "=" + entry.getValue() + "\n")
                .collect(Collectors.joining()));
        // Each entry of the server.plugins directory becomes one comma-separated plugin directory.
        try (Stream<Path> serverPlugins = Files.list(Paths.get(System.getProperty("server.plugins")))) {
            launch(home, "Application started", "plugin.directories="
                    + serverPlugins.map(Path::toString).collect(Collectors.joining(",")), "server.http.port=" + port);
        }
        Path remoteHome = copyHome("remote");
        jar(remoteHome.resolve("plugins/it-farewells/lib/it-farewells.jar"), Farewell.class, Farewells.class);
        // Readiness for the remote runtime is its fitables-online line, not the start line used
        // for the local runtime.
        launch(remoteHome, "Online fitables successfully", "server.http.port=" + remotePort, "server.id=worker-remote");
    }

    @AfterAll
    static void stop() throws Exception {
        // Each process gets SIGTERM through its handle and up to 60 seconds to exit;
        // destroyForcibly then acts only on a process that is still alive.
        for (Process process : PROCESSES) {
            process.toHandle().destroy();
            process.waitFor(60, TimeUnit.SECONDS);
            process.destroyForcibly();
        }
    }

    @Test
    void shouldCallLocalFitableByIdWithJsonArgumentsThroughV3AndV2() throws Exception {
        // The alias formal picks the fitable by name rather than through the default route, which
        // the configuration test changes.
        assertEquals("\"Good day, Ann\"", call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, GREET, "[\"Ann\"]",
                Map.of("alias", "formal")).textValue());
        // V2 takes one map whose params list holds each argument as its own JSON text; the local
        // result comes back flagged as a raw string.
        JsonNode response = call(GenericInvokeV2.GENERIC_ID, V2_FITABLE, Map.of("genericableId", GREET, "alias",
                "formal", "params", List.of("\"Bob\"")));
        assertEquals(MAPPER.readTree("{\"isRawString\": true, \"data\": \"Good day, Bob\"}"), response);
    }

    @Test
    void shouldDownloadFileDescriptorThroughGenericDownload() throws Exception {
        JsonNode file = call(GenericDownload.GENERIC_ID, DOWNLOAD_FITABLE, Map.of("genericableId", REPORT,
                "params", List.of("\"a.txt\"")));
        // fileContent arrives as Base64 text, which binaryValue decodes back to the bytes of
        // report.
        assertEquals("a.txt", file.get("fileName").textValue());
        assertEquals("report", new String(file.get("fileContent").binaryValue(), StandardCharsets.UTF_8));
    }

    @Test
    void shouldFailWithGenericProxyCodesOnBlankIdOrBadJson() {
        // An empty id with valid arguments yields the missing-id code. The next two cases keep the
        // id and break the arguments: first an unclosed array, then an object where an array is
        // expected.
        assertEquals(GenericProxyErrors.GENERICABLE_ID_REQUIRED, assertThrows(FitException.class,
                () -> call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, "", "[\"Ann\"]", Map.of())).getCode());
        assertEquals(GenericProxyErrors.ARGUMENTS_FORMAT_ERROR, assertThrows(FitException.class,
                () -> call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, GREET, "[\"Ann\"", Map.of())).getCode());
        assertEquals(GenericProxyErrors.ARGUMENTS_FORMAT_ERROR, assertThrows(FitException.class,
                () -> call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, GREET, "{\"name\":\"Ann\"}", Map.of())).getCode());
    }

    @Test
    void shouldRouteAndInjectByConfigPublishedToConfigCenter() throws Exception {
        // Passed as the whole varargs array, greetAnn produces the same three-element body as
        // inline arguments, with empty options so that the default route decides.
        Object[] greetAnn = {GREET, "[\"Ann\"]", Map.of()};
        assertEquals("\"Good day, Ann\"", call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, greetAnn).textValue());
        // Publishing default casual under the greeter's route key switches the default fitable;
        // the query below reads back the route the runtime now holds.
        call(PUBLISH, PUBLISH_FITABLE, "fit.public.genericables." + GREET, greetConfig("casual"));
        assertEquals("\"Hi, Ann\"", call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, greetAnn).textValue());
        assertEquals("casual", call(QueryConfigurations.GENERIC_ID, QUERY_CONFIGURATIONS_FITABLE, GREET, Map.of())
                .at("/route/defaultFitableId").textValue());
        // A plain key rather than a route key replaces the greeting Hi with Hey.
        call(PUBLISH, PUBLISH_FITABLE, "it.greeting", Map.of("greeting", "Hey"));
        assertEquals("\"Hey, Ann\"", call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, greetAnn).textValue());
    }

    @Test
    void shouldCallRemoteFitableByIdWithJsonArgumentsThroughV2ThenV3() throws Exception {
        // The local files hold no route for FAREWELL, so this test publishes one whose default,
        // bye, is also the alias of the fitable bye.
        call(PUBLISH, PUBLISH_FITABLE, "fit.public.genericables." + FAREWELL, Map.of("default", "bye",
                "fitables.bye.aliases", "bye"));
        JsonNode response = call(GenericInvokeV2.GENERIC_ID, V2_FITABLE, Map.of("genericableId", FAREWELL, "params",
                List.of("\"Ann\"")));
        // Unlike the local result, the remote result is flagged as not raw, and its data is the
        // JSON text of the string, quotes included.
        assertEquals(MAPPER.readTree("{\"isRawString\": false, \"data\": \"\\\"Bye, Ann\\\"\"}"), response);
        assertEquals("\"Bye, Ann\"", call(GenericInvokeV3.GENERIC_ID, V3_FITABLE, FAREWELL, "[\"Ann\"]", Map.of())
                .textValue());
    }

    /**
     * Keys are relative. start prefixes them with genericables.<GREET>. for fit.properties, while
     * publishing sends them as a map under fit.public.genericables.<GREET>.
     */
    private static Map<String, String> greetConfig(String defaultFitable) {
        return Map.of("default", defaultFitable, "fitables.formal.aliases", "formal", "fitables.casual.aliases",
                "casual");
    }

    /**
     * Binding proves the port is free, or lets the system choose one for 0. The socket closes
     * before returning so that the runtime can bind the port itself.
     */
    private static int freePort(int port) throws IOException {
        try (ServerSocket socket = new ServerSocket(port)) {
            return socket.getLocalPort();
        }
    }

    private static Path copyHome(String name) throws IOException {
        Path source = Paths.get(System.getProperty("fit.home"));
        Path home = homes.resolve(name);
        // Files.walk lists a directory before its contents, so Files.copy creates each directory
        // before its files. The first entry is the source itself, whose empty relative path
        // resolves to the home directory.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, home.resolve(source.relativize(file).toString()));
            }
        }
        return home;
    }

    /**
     * 像 README 所述启动运行时，注册中心在本地运行时的端口上，等到输出给定的行。
     */
    private static void launch(Path home, String awaitedLine, String... args) throws Exception {
        // The registry port is always the local port, so the local runtime hosts the registry the
        // remote one registers with; the extra args follow the fixed ones.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java")
                .toString(), "--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp",
                System.getProperty("fit.launcher.jar"), "com.huawei.fitframework.launch.FitLauncher",
                "framework.directory=" + home, "matata.registry.port=" + port));
        command.addAll(List.of(args));
        // Merging stderr into stdout lets one reader thread see every line for both the wait and
        // the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        PROCESSES.add(process);
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch awaited = new CountDownLatch(1);
        // The reader keeps every line and counts the latch down at the first line containing
        // awaitedLine; later matches leave it at zero.
        new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                .lines()
                .peek(lines::add)
                .filter(line -> line.contains(awaitedLine))
                .forEach(line -> awaited.countDown())).start();
        assertTrue(awaited.await(60, TimeUnit.SECONDS), () -> String.join("\n", List.copyOf(lines)));
    }

    private static void jar(Path jar, Class<?>... classes) throws IOException {
        Files.createDirectories(jar.getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Class<?> clazz : classes) {
                // Entry names follow the package path, so a class a.b.C is stored as a/b/C.class.
                // getResourceAsStream with the simple name resolves against the class's own
                // package.
                out.putNextEntry(new JarEntry(clazz.getName().replace('.', '/') + ".class"));
                out.write(clazz.getResourceAsStream(clazz.getSimpleName() + ".class").readAllBytes());
            }
        }
    }

    /**
     * 像其他运行时的 Broker 一样经 {@code /fit} 调用服务实现：元数据和 JSON 数组形式的参数都以 Base64 传送。
     */
    private static JsonNode call(String genericableId, String fitableId, Object... args) throws IOException {
        // Metadata names the target genericable and fitable and carries an empty JSON object as
        // the global context.
        byte[] metadata = RequestMetadata.builder()
                .setVersion(RequestMetadata.CURRENT_VERSION)
                .setDataFormat((byte) 1)
                .setGenericVersion(GenericVersion.builder().setMajor((byte) 1).build())
                .setGenericId(genericableId)
                .setFitId(fitableId)
                .addTag(GLOBAL_CONTEXT_TAG, "{}".getBytes(StandardCharsets.UTF_8))
                .build()
                .serialize();
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/fit").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("FIT-METADATA", Base64.getEncoder().encodeToString(metadata));
        try (OutputStream out = connection.getOutputStream()) {
            // args is written as one JSON array, so call(id, fitable, GREET, "[\"Ann\"]", options)
            // sends GREET, the argument text and the options map. The Base64 text is URL-encoded
            // because it may contain +, / and =.
            out.write(("data=" + URLEncoder.encode(Base64.getEncoder().encodeToString(MAPPER.writeValueAsBytes(args)),
                    StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        // The response metadata header is decoded first; the Base64 body is read before the code
        // is checked.
        ResponseMetadata response =
                ResponseMetadata.deserialize(Base64.getDecoder().decode(connection.getHeaderField("FIT-METADATA")));
        byte[] body = Base64.getDecoder().decode(connection.getInputStream().readAllBytes());
        // A non-zero code becomes a FitException carrying the server's code and message, which the
        // error test compares with GenericProxyErrors values.
        if (response.getCode() != 0) {
            throw new FitException(response.getCode(), response.getMessage());
        }
        return MAPPER.readTree(body);
    }
}
