/*
 * Workflow node that sends a file from the input to the HTTP response as a download attachment. It
 * URL-encodes the file name, derives the content type from that name through the servlet context,
 * sets the length and disposition headers, then writes the bytes. It returns null output whenever
 * it completes.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * This class represents the node to write file to servlet output stream.
 *
 */
@Slf4j
public class WriteFileNode extends AbstractActivity {
    /**
     * The name of the feature.
     */
    public static final String NAME = "Write File";
    private static final String HTTP_HEADER_CONTENT_DISPOSITION = "content-disposition";

    private static final String CONTENT_DISPOSITION_VALUE_PREFIX = "attachment;filename=";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        FileDescriptor fileDescriptor = input.get("file", FileDescriptor.class);
        // With no file under the file key there is nothing to write, and the response is left
        // untouched.
        if (fileDescriptor == null) {
            return null;
        }
        HttpServletResponse response = input.require("response", HttpServletResponse.class);
        String fileName;
        try {
            // URLEncoder turns spaces into '+', so a name like "my report.pdf" is sent as
            // my+report.pdf in the header.
            fileName = URLEncoder.encode(fileDescriptor.getFileName(), StandardCharsets.UTF_8.displayName());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        byte[] fileContent = fileDescriptor.getFileContent();
        response.setCharacterEncoding(StandardCharsets.UTF_8.displayName());
        // The length is the size of the byte array and is set before the body is written.
        response.setContentLength(fileContent.length);
        ServletContext servletContext =
                input.require("servletContext", ServletContext.class);
        // The MIME type is looked up from the extension of the encoded name, and getMimeType may
        // return null when the type is unknown.
        response.setContentType(servletContext.getMimeType(fileName));
        response.setHeader(HTTP_HEADER_CONTENT_DISPOSITION, CONTENT_DISPOSITION_VALUE_PREFIX + fileName);
        // try-with-resources closes the stream after the flush, and write errors are only logged,
        // so the node still returns normally.
        try (ServletOutputStream outputStream = response.getOutputStream()) {
            outputStream.write(fileContent);
            outputStream.flush();
        } catch (IOException e) {
            log.warn("Write content to servlet output stream error: {}", e.getMessage());
            log.debug("Write content to servlet output stream exception stack trace:", e);
        }
        return null;
    }
}
