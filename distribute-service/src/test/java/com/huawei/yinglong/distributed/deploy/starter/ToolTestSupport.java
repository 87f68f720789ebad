/*
 * Starts the Spring Boot tool on a given port with a freshly generated self-signed certificate,
 * sends HTTPS requests to it and parses the JSON replies. Callers pair startTool with stopTool:
 * the certificate is generated before the application starts, and stopTool closes the context
 * before clearing the certificates. call builds on send, and code and assertFailed read the result
 * object that each reply carries.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.yinglong.smartkit.frame.util.CertsUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 启动工具的测试共用：像启动类一样生成证书并在给定端口启动工具（框架主目录为构建布置的 {@code distribute-home}），
 * 关闭工具，以及经 HTTPS 调用工具的 REST 接口。
 */
final class ToolTestSupport {
    /**
     * One shared Jackson mapper both serializes request bodies and parses replies.
     */
    static final ObjectMapper MAPPER = new ObjectMapper();

    private ToolTestSupport() {}

    /**
     * The port and home-directory arguments come first, and any caller arguments are appended
     * after them in the order given.
     */
    static ConfigurableApplicationContext startTool(int port, String... args) {
        // If certificate generation returns false, the test fails at once, before any application
        // start is attempted.
        assertTrue(CertsUtil.generateDefaultSelfSignedCerts());
        List<String> arguments =
                new ArrayList<>(List.of("--server.port=" + port, "--fit.homeDirectory=../distribute-home"));
        arguments.addAll(List.of(args));
        return SpringApplication.run(ProcessApplication.class, arguments.toArray(new String[0]));
    }

    static void stopTool(ConfigurableApplicationContext context) {
        // The context is closed first, so the server has stopped before its certificates are
        // cleared.
        context.close();
        CertsUtil.clearDefaultSelfSignedCerts();
    }

    static Map<String, Object> call(int port, String method, String path, Object body) throws IOException {
        // The whole body is parsed as a Map of String to Object through a constructed map type. A
        // reply that is not a JSON object makes Jackson throw.
        return MAPPER.readValue(send(port, method, path, body), MAPPER.getTypeFactory()
                .constructMapType(Map.class, String.class, Object.class));
    }

    static String send(int port, String method, String path, Object body) throws IOException {
        HttpsURLConnection connection =
                (HttpsURLConnection) new URL("https://127.0.0.1:" + port + path).openConnection();
        // 证书的 CN 是 127.0.0.1 且没有 SAN，这里按 CN 放行；信任库是本次启动生成的，每次调用都按它新建 SSL 上下文。
        connection.setHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null managers makes the context use the default key and trust managers, so
            // the handshake succeeds only if those trust the generated certificate.
            sslContext.init(null, null, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        connection.setRequestMethod(method);
        // With a null body, no payload or Content-Type is sent and output stays disabled, as a GET
        // needs.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(MAPPER.writeValueAsBytes(body));
            }
        }
        // For an HTTP error status, getInputStream throws IOException, so only successful replies
        // reach the caller as text.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static int code(Map<String, Object> response) {
        // Expects replies shaped like {"result":{"code":...}}. A missing result throws
        // NullPointerException, and a non-Integer code throws ClassCastException.
        return (Integer) ((Map<?, ?>) response.get("result")).get("code");
    }

    static void assertFailed(String description, Map<String, Object> response) {
        // Code and description are compared together as one list, so a mismatch reports both
        // values. A failed reply is expected to carry code 1.
        assertEquals(Arrays.asList(1, description), Arrays.asList(code(response),
                ((Map<?, ?>) response.get("result")).get("description")));
    }
}
