/*
 * Serves POST requests on /fit by passing them to the Receiver. It Base64-decodes the FIT-METADATA
 * header and the data parameter and hands both byte arrays to the receiver. It then replies with
 * status 200, the response metadata Base64-encoded in the same header, and the response data
 * Base64-encoded as the UTF-8 body.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.servlet;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.Receiver;
import com.huawei.fitframework.broker.server.entity.RawResponse;
import com.huawei.fitframework.broker.server.http.FitServletSupplier;
import com.huawei.fitframework.broker.server.http.RequestMapping;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.Servlet;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Fitable
@RequestMapping(value = "/fit")
public class FitServlet extends HttpServlet implements FitServletSupplier {
    private static final String FIT_METADATA = "FIT-METADATA";
    private static final String PARAM_DATA = "data";
    private final Receiver fitReceiver;

    public FitServlet(Receiver fitReceiver) {
        this.fitReceiver = fitReceiver;
    }

    @Override
    public Servlet servlet() {
        return this;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Base64.Decoder decoder = Base64.getDecoder();
        String metadata = req.getHeader(FIT_METADATA);
        String data = req.getParameter(PARAM_DATA);
        // The basic Base64 decoder rejects malformed input with IllegalArgumentException, before
        // the receiver is called.
        RawResponse rawResponse = this.fitReceiver.receive(decoder.decode(metadata), decoder.decode(data));
        resp.setHeader(FIT_METADATA, encode(rawResponse.getMetadata()));
        resp.setStatus(200);
        byte[] bytes = encode(rawResponse.getData()).getBytes(StandardCharsets.UTF_8);
        // Try-with-resources closes the output stream after writing, which completes the response
        // body.
        try (ServletOutputStream outputStream = resp.getOutputStream()) {
            outputStream.write(bytes);
            outputStream.flush();
        }
    }

    /**
     * Standard Base64 without line breaks, e.g. bytes {1, 2, 3} become "AQID".
     */
    private static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
