/*
 * Tests call DefaultHttpRequestExtractor.extractParam with a ParamMapping (source type, key,
 * optional default) against an HttpContext that holds a proxy request, path variables, and a raw
 * body, binary body or multipart parts. The proxy request answers only parameter, header and
 * cookie calls and throws on any other call. So each case passes only if the extractor takes
 * bodies and parts from the context instead of reading the request stream. Which file parts are
 * accepted depends on the extractor's extension supplier.
 */
package com.huawei.fit.plugin.gateway.workflow.service.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fit.plugin.gateway.exception.InvalidFileNameException;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

/**
 * 为 {@link DefaultHttpRequestExtractor} 从各种来源取参数提供测试。
 */
class DefaultHttpRequestExtractorTest {
    /**
     * The supplier gives ".txt" as the only allowed extension, so part "a.txt" is accepted and
     * "b.exe" is expected to raise InvalidFileNameException.
     */
    private final DefaultHttpRequestExtractor extractor = new DefaultHttpRequestExtractor(() -> List.of(".txt"));

    @Test
    void shouldTakeParamsFromPathQueryHeaderCookieAndJsonBodyElseDefaultValue() {
        HttpContext context = HttpContext.builder()
                .request(request())
                .pathVariables(Map.of("id", "42"))
                .rawBody("{\"user\":{\"name\":\"Ann\"}}")
                .build();
        assertEquals("42", this.extract(HttpParamType.PATH_PARAM, "id", context));
        assertEquals("find", this.extract(HttpParamType.QUERY, "q", context));
        // QUERY is expected to give the single value "find", while QUERY_ARRAY gives every value
        // for the key, in the order getParameterValues returns them.
        assertArrayEquals(new String[] {"find", "more"},
                (String[]) this.extract(HttpParamType.QUERY_ARRAY, "q", context));
        assertEquals("hdr", this.extract(HttpParamType.HEADER, "X-Demo", context));
        assertEquals("abc", this.extract(HttpParamType.COOKIE, "session", context));
        // JSON_BODY with key "user" is expected to return the nested object parsed from rawBody as
        // a Map, here {name=Ann}, not as JSON text.
        assertEquals(Map.of("name", "Ann"), this.extract(HttpParamType.JSON_BODY, "user", context));
        // The proxy's getHeader returns null for "X-Absent", so the mapping's defaultValue "none"
        // is expected in its place.
        assertEquals("none", this.extractor.extractParam(ParamMapping.builder()
                .from(HttpParamType.HEADER)
                .fromKey("X-Absent")
                .defaultValue("none")
                .build(), context));
    }

    @Test
    void shouldTakeBinaryBodyAlreadyReadAndMultipartPartsWithAllowedExtension() {
        byte[] bytes = "raw bytes".getBytes(StandardCharsets.UTF_8);
        HttpContext binary = HttpContext.builder().request(request()).binaryBody(bytes).build();
        // The BINARY key is empty and the bytes must come from binaryBody, because the proxy
        // request throws on getInputStream.
        assertArrayEquals(bytes, (byte[]) this.extract(HttpParamType.BINARY, "", binary));

        HttpContext multipart = HttpContext.builder()
                .request(request())
                .parts(List.of(part("note", null, "hi"), part("file", "a.txt", "hello"), part("bad", "b.exe", "x")))
                .build();
        // A part whose submitted file name is null is expected back as its content decoded to a
        // String.
        assertEquals("hi", this.extract(HttpParamType.MULTIPART, "note", multipart));
        FileDescriptor file = (FileDescriptor) this.extract(HttpParamType.MULTIPART, "file", multipart);
        assertEquals("a.txt", file.getFileName());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), file.getFileContent());
        assertThrows(InvalidFileNameException.class, () -> this.extract(HttpParamType.MULTIPART, "bad", multipart));
        // MULTIPART_ARRAY with an empty key covers all parts, so the one "b.exe" part is expected
        // to fail the whole extraction.
        assertThrows(InvalidFileNameException.class, () -> this.extract(HttpParamType.MULTIPART_ARRAY, "", multipart));
    }

    /**
     * The mapping built here has no default value, so a missing value is not replaced.
     */
    private Object extract(HttpParamType from, String key, HttpContext context) {
        return this.extractor.extractParam(ParamMapping.builder().from(from).fromKey(key).build(), context);
    }

    /**
     * 请求只回答参数、请求头和 Cookie；读取请求体会失败，因为工作流此前已读过它。
     */
    private static HttpServletRequest request() {
        // Any method the switch does not name throws UnsupportedOperationException with that
        // method's name, so an unexpected call fails the test.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter":
                            return "q".equals(args[0]) ? "find" : null;
                        case "getParameterValues":
                            return "q".equals(args[0]) ? new String[] {"find", "more"} : null;
                        case "getHeader":
                            return "X-Demo".equals(args[0]) ? "hdr" : null;
                        case "getCookies":
                            return new Cookie[] {new Cookie("session", "abc")};
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /**
     * The content is encoded as UTF-8 once, and getInputStream hands out a fresh stream each time,
     * so the part can be read more than once.
     */
    private static Part part(String name, String fileName, String content) {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        return (Part) Proxy.newProxyInstance(Part.class.getClassLoader(), new Class<?>[] {Part.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getName":
                            return name;
                        case "getSubmittedFileName":
                            return fileName;
                        case "getSize":
                            // The cast to long is needed because Part.getSize returns long, and a
                            // proxy that returns a boxed Integer for it throws ClassCastException.
                            return (long) bytes.length;
                        case "getInputStream":
                            return new ByteArrayInputStream(bytes);
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
