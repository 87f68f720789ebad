/*
 * Sends one FIT request over HTTP and turns the reply into a FitResponse. requestResponseV4 first
 * checks the address, the metadata size and the data. getResponse then opens a POST connection and
 * writes the data, Base64-encoded and URL-encoded, as a single form field. The request metadata
 * goes Base64-encoded in the FIT-METADATA header, and the reply metadata is read back from the
 * same header. Failures inside getResponse become RetryableException, while validation and
 * decoding failures outside it propagate unchanged.
 */
package com.huawei.fitframework.broker.client.http.client;

import com.huawei.fit.hakuna.kernel.broker.client.RequestResponseV4;
import com.huawei.fit.hakuna.kernel.broker.client.entity.RequestContext;
import com.huawei.fit.hakuna.kernel.broker.shared.entity.FitResponse;
import com.huawei.fit.hakuna.shared.entity.Address;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.exception.RetryableException;
import com.huawei.fitframework.exception.SystemError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import lombok.extern.slf4j.Slf4j;

/**
 * http client
 */
@FitableSuite
@Slf4j
public class HttpClient {
    /**
     * APPLICATION_OCTET_STREAM
     */
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    /**
     * Fallback timeout in milliseconds, used for both the connect and read timeouts when the
     * request context gives none.
     */
    private static final long DEFAULT_TIMEOUT = 3 * 1000;

    private static final String FIT_METADATA = "FIT-METADATA";

    private static final String CONTENT_TYPE_KEY = "Content-type";

    private static final String CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";

    private static final String FIT_PATH = "/fit";

    private static final String PARAM_DATA = "data";

    /**
     * Inclusive upper bound on request metadata length in bytes, injected from
     * client.max-metadata-length.
     */
    private final int maxMetadataLength;

    public HttpClient(@Value("${client.max-metadata-length}") int maxMetadataLength) {
        this.maxMetadataLength = maxMetadataLength;
    }

    /**
     * requestResponseV4
     *
     * @param address address
     * @param metadata metadata
     * @param data data
     * @param requestContext request context
     * @return response
     */
    @Fitable(generic = RequestResponseV4.class, id = "ac8270748dd64e26b1d84e2727a450bf")
    public FitResponse requestResponseV4(Address address, byte[] metadata, byte[] data, RequestContext requestContext) {
        // check params
        Validation.notNull(address, "No address.");
        String actualHost = Validation.notBlank(address.getHost(), "No host.");
        int actualPort = Validation.notNull(address.getPort(), "No port.");
        Validation.notNull(metadata,
                () -> new FitException(SystemError.INVALID_REQUEST_METADATA_ERROR.getCode(),
                        SystemError.INVALID_REQUEST_METADATA_ERROR.getMessage()));
        // A length equal to the limit passes. With a limit of 1024, metadata of 1025 bytes throws
        // FitException before any connection is opened, so it is not wrapped as retryable.
        Validation.lessThanOrEquals(metadata.length,
                this.maxMetadataLength,
                () -> new FitException(SystemError.INVALID_REQUEST_METADATA_ERROR.getCode(),
                        SystemError.INVALID_REQUEST_METADATA_ERROR.getMessage()));
        Validation.notNull(data, "No data.");

        // request
        Response response = this.getResponse(metadata, data, actualHost, actualPort, requestContext);
        String responseData = response.getResponseData();
        String responseMetadata = response.getResponseMetadata();
        // The reply metadata comes from the FIT-METADATA header, so a reply whose header is absent
        // or blank fails here with INVALID_RESPONSE_METADATA_ERROR.
        Validation.notBlank(responseMetadata,
                () -> new FitException(SystemError.INVALID_RESPONSE_METADATA_ERROR.getCode(),
                        SystemError.INVALID_RESPONSE_METADATA_ERROR.getMessage()));
        // Both fields are decoded outside getResponse's try block, so text that is not valid
        // Base64 throws IllegalArgumentException from the decoder rather than a
        // RetryableException.
        return FitResponse.builder()
                .metadata(Base64.getDecoder().decode(responseMetadata))
                .data(Base64.getDecoder().decode(responseData))
                .build();
    }

    private Response getResponse(byte[] metadata, byte[] data, String actualHost, int actualPort,
            RequestContext requestContext) {
        try {
            // Example: data bytes FB FF encode to Base64 "+/8=", which URL-encodes to
            // "%2B%2F8%3D", giving parms "data=%2B%2F8%3D" of 15 characters.
            String parms = PARAM_DATA + "=" + URLEncoder.encode(Base64.getEncoder().encodeToString(data),
                    StandardCharsets.UTF_8);
            HttpURLConnection connection =
                    this.buildConnection(metadata, requestContext, actualHost, actualPort, parms);
            // write request
            this.sendRequest(parms, connection);
            // receive result
            return this.receiveResult(connection);
        } catch (Throwable t) {
            log.error("request by http failed, host:{}, port:{}.", actualHost, actualPort);
            log.error("error: ", t);
            // Catching Throwable wraps every failure on this path as a RetryableException carrying
            // the mapped code and the original cause, including an HTTP error status that makes
            // getInputStream throw.
            SystemError systemError = this.getSystemError(t);
            throw new RetryableException(systemError.getCode(), systemError.getMessage() + "[from httpClient]", t);
        }
    }

    private HttpURLConnection buildConnection(byte[] metadata, RequestContext requestContext, String actualHost,
            int actualPort, String parms) throws IOException {
        URL realUrl = new URL(this.buildUrl(actualHost, actualPort));
        HttpURLConnection connection = ObjectUtils.cast(realUrl.openConnection());
        // A null context timeout falls back to 3000 ms. A value beyond int range makes toIntExact
        // throw ArithmeticException, which getResponse maps to DEFAULT_NETWORK_ERROR.
        int timeout = Math.toIntExact(ObjectUtils.nullIf(requestContext.getTimeout(), DEFAULT_TIMEOUT));
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
        connection.setRequestProperty(FIT_METADATA, Base64.getEncoder().encodeToString(metadata));
        // The "data=" prefix and URL-encoded Base64 output are ASCII, so the character count equals
        // the UTF-8 byte count written in sendRequest.
        connection.setRequestProperty("Content-Length", Integer.toString(parms.length()));
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("accept", APPLICATION_OCTET_STREAM);
        connection.setUseCaches(false);
        // All request properties are set before connect, because HttpURLConnection refuses
        // property changes once it is connected.
        connection.connect();
        return connection;
    }

    private void sendRequest(String parms, HttpURLConnection connection) throws IOException {
        try (OutputStream outputStream = connection.getOutputStream()) {
            byte[] bytes = parms.getBytes(StandardCharsets.UTF_8);
            outputStream.write(bytes);
            outputStream.flush();
        }
    }

    private Response receiveResult(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream();
             InputStreamReader isr = new InputStreamReader(in, StandardCharsets.UTF_8);
             BufferedReader reader = new BufferedReader(isr)) {
            String str;
            StringBuilder buffer = new StringBuilder();
            // readLine drops line terminators, so a multi-line body is joined without separators
            // before it is Base64-decoded.
            while ((str = reader.readLine()) != null) {
                buffer.append(str);
            }
            return new Response(buffer.toString(), connection.getHeaderField(FIT_METADATA));
        }
    }

    private String buildUrl(String actualHost, int actualPort) {
        return StringUtils.format("http:////{0}:{1}{2}", actualHost, actualPort, FIT_PATH);
    }

    /**
     * Only the thrown type itself is checked, not its cause. Anything else, such as a refused
     * connection or an HTTP error status, maps to DEFAULT_NETWORK_ERROR.
     */
    private SystemError getSystemError(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            return SystemError.TIMEOUT_ERROR;
        } else if (throwable instanceof UnknownServiceException || throwable instanceof ProtocolException) {
            return SystemError.NETWORK_CONNECTION_ERROR;
        } else {
            return SystemError.DEFAULT_NETWORK_ERROR;
        }
    }
}
