/*
 * Workflow node that writes a text body, optional extra headers and a status code to the HTTP
 * response. Headers from responseHeaders are set first, then the status, the encoding and the
 * body. With no data the response is left untouched, and the node returns null in both cases.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * This class represents the node to write response message to servlet output stream.
 *
 */
@Slf4j
public class WriteResponseNode extends AbstractActivity {
    /**
     * The name of the feature.
     */
    public static final String NAME = "Write Response";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Output process(Input input) {
        // The status defaults to 200 when code is absent.
        int code = ObjectUtils.nullIf(input.get("code", Integer.class), 200);
        String data = input.get("data", String.class);
        // Headers and status are set only when there is a body to write.
        if (data == null) {
            return null;
        }
        HttpServletResponse response = input.require("response", HttpServletResponse.class);
        this.writeResponseHeader(response, input);
        this.writeResponse(response, code, data);
        return null;
    }

    private void writeResponseHeader(HttpServletResponse response, Input input) {
        Map<String, String> data = input.get("responseHeaders", Map.class);
        if (data == null) {
            return;
        }
        // Each entry goes through setHeader, which replaces any earlier value of the same name.
        data.forEach(response::setHeader);
    }

    private void writeResponse(HttpServletResponse response, int status, String message) {
        String contentType = response.getContentType();
        // A content type that is already set, for example through responseHeaders, is kept, and
        // only a blank one falls back to JSON in UTF-8.
        if (StringUtils.isBlank(contentType)) {
            response.setContentType("application/json; charset=utf-8");
        }
        response.setStatus(status);
        // The encoding must be set before getWriter, because the servlet writer fixes its charset
        // when it is obtained.
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        try (PrintWriter pw = response.getWriter()) {
            pw.write(message);
            pw.flush();
        } catch (IOException e) {
            // IO failures are only logged, so the caller sees no error.
            log.warn("Write content to print writer error: {}", e.getMessage());
            log.debug("Write content to print writer exception stack trace:", e);
        }
    }
}
