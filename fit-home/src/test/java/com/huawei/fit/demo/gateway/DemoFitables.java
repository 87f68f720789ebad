/*
 * Implements the demo genericables that the gateway integration test reaches over HTTP, and the
 * test's expected bodies mirror the keys and values built here. echo, upload and binary return
 * maps that come back as JSON bodies. judge turns two kinds into a FitException and a WebException
 * to exercise the error responses. file and content build the file bytes, and because content
 * depends only on the name, the test can rebuild the expected download with the same call.
 */
package com.huawei.fit.demo.gateway;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.core.common.util.MapBuilder;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.http.entity.WebException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * 测试插件 gateway-demo 的服务实现。
 */
@FitableSuite
public class DemoFitables {
    /**
     * 表示处理 Web 异常的服务实现的标识，由网关后端的替身提供。
     */
    public static final String WEB_EXCEPTION_HANDLER = "cf79312d1c5a49e7b15dea6746b19ecd";

    /**
     * Puts each parameter under its own key. The test compares the whole JSON body as a string in
     * this key order: id, query, header, cookie, user.
     */
    @Fitable(generic = DemoGenericables.Echo.class, id = "echo")
    public Map<String, Object> echo(String id, String query, String header, String cookie, Map<String, Object> user) {
        return MapBuilder.<String, Object>get()
                .put("id", id)
                .put("query", query)
                .put("header", header)
                .put("cookie", cookie)
                .put("user", user)
                .build();
    }

    /**
     * Decodes the uploaded bytes as UTF-8, so the multipart text part hello file comes back as a
     * string next to the note and file name.
     */
    @Fitable(generic = DemoGenericables.Upload.class, id = "upload")
    public Map<String, Object> upload(String note, FileDescriptor file) {
        return MapBuilder.<String, Object>get()
                .put("note", note)
                .put("fileName", file.getFileName())
                .put("content", new String(file.getFileContent(), StandardCharsets.UTF_8))
                .build();
    }

    /**
     * size is the byte count, so the nine-byte body raw bytes gives size 9.
     */
    @Fitable(generic = DemoGenericables.Binary.class, id = "binary")
    public Map<String, Object> binary(byte[] content) {
        return MapBuilder.<String, Object>get()
                .put("size", content.length)
                .put("text", new String(content, StandardCharsets.UTF_8))
                .build();
    }

    @Fitable(generic = DemoGenericables.Judge.class, id = "judge")
    public String judge(String kind) {
        // The kind fit throws a FitException with code 1001, which the test expects to see as
        // status 500 with body 1001:Judged as failed.
        if ("fit".equals(kind)) {
            throw new FitException(DemoGenericables.Judge.ID, "judge", 1001, "Judged as failed.");
        }
        // The kind web throws a WebException with status 409, a message and an X-Judgement header.
        // The test expects all three in the response, with the body as JSON of code and message.
        if ("web".equals(kind)) {
            throw new WebException(DemoGenericables.Judge.ID, "judge", WEB_EXCEPTION_HANDLER, 409,
                    "Judged as conflict.", Collections.singletonMap("X-Judgement", "conflict"));
        }
        // Any other kind, such as fine, is returned unchanged.
        return kind;
    }

    @Fitable(generic = DemoGenericables.Files.class, id = "files")
    public FileDescriptor file(String name) {
        // The content depends only on the name, so a download of report.txt can be compared with
        // content("report.txt").
        return FileDescriptor.builder().fileName(name).fileContent(content(name)).build();
    }

    /**
     * Two implementations of Who that differ only in the name they return. The test expects
     * routing to pick who-second.
     */
    @Fitable(generic = DemoGenericables.Who.class, id = "who-first")
    public String first() {
        return "first";
    }

    @Fitable(generic = DemoGenericables.Who.class, id = "who-second")
    public String second() {
        return "second";
    }

    /**
     * 获取指定文件的内容，有 100 行，多于一个下载数据块。
     *
     * @param name 表示文件名的 {@link String}。
     * @return 表示文件内容的 {@code byte[]}。
     */
    public static byte[] content(String name) {
        return IntStream.range(0, 100)
                .mapToObj(line -> "line " + line + " of " + name + "\n")
                .collect(Collectors.joining())
                .getBytes(StandardCharsets.UTF_8);
    }
}
