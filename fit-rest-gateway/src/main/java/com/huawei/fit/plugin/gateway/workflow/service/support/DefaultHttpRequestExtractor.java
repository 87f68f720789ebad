/*
 * Pulls request data out of servlet requests: the raw body read to its declared length, the
 * multipart parts, and single named parameters. extractParam picks an extractor from the functions
 * table by the mapping's HttpParamType, runs it on the HttpContext, and falls back to the
 * mapping's default when the result is null. Plain multipart fields become strings, and uploads
 * become file descriptors or Multipart entries after their names pass the extension list read from
 * HttpConfig. I/O failures are logged and rethrown as IllegalStateException.
 */
package com.huawei.fit.plugin.gateway.workflow.service.support;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fit.broker.server.entity.Multipart;
import com.huawei.fit.broker.server.entity.Multiparts;
import com.huawei.fit.plugin.gateway.config.HttpConfig;
import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.enums.HttpParamType;
import com.huawei.fit.plugin.gateway.exception.InvalidFileNameException;
import com.huawei.fit.plugin.gateway.utils.JsonParamUtils;
import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.core.common.util.MapBuilder;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import lombok.extern.slf4j.Slf4j;

/**
 * {@link HttpRequestExtractor} 的默认实现。
 */
@Slf4j
@Fitable
public class DefaultHttpRequestExtractor implements HttpRequestExtractor {
    /**
     * The extension starts at the first occurrence of this separator, so configured entries must
     * include the leading dot, as in ".pdf".
     */
    private static final String EXTENSION_SEPARATOR = ".";
    private static final String EXTENSION_ALL = "*";
    /**
     * Caps the bytes requested per read in readBody and the initial output buffer size.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    private final List<String> extensionList;
    /**
     * QUERY and FORM_BODY share fromParameter because the servlet parameter API merges
     * query-string and form-encoded values. The array variants keep every value of a repeated
     * name. A type with no entry here makes extractParam throw IllegalStateException.
     */
    private final Map<HttpParamType, BiFunction<ParamMapping, HttpContext, Object>> functions =
            MapBuilder.<HttpParamType, BiFunction<ParamMapping, HttpContext, Object>>get()
                    .put(HttpParamType.QUERY, this::fromParameter)
                    .put(HttpParamType.FORM_BODY, this::fromParameter)
                    .put(HttpParamType.QUERY_ARRAY, this::fromParameterValues)
                    .put(HttpParamType.FORM_BODY_ARRAY, this::fromParameterValues)
                    .put(HttpParamType.JSON_BODY, this::fromJsonBody)
                    .put(HttpParamType.HEADER, this::fromHeader)
                    .put(HttpParamType.PATH_PARAM, this::fromPath)
                    .put(HttpParamType.BINARY, this::fromBinary)
                    .put(HttpParamType.MULTIPART, this::fromMultipart)
                    .put(HttpParamType.MULTIPART_ARRAY, this::fromMultipartArray)
                    .put(HttpParamType.COOKIE, this::fromCookie)
                    .build();

    public DefaultHttpRequestExtractor(HttpConfig httpConfig) {
        this.extensionList = httpConfig.getAllowedPostExtensionList();
    }

    @Override
    public byte[] extractRawBody(HttpServletRequest request) {
        try (ServletInputStream inputStream = request.getInputStream()) {
            // The servlet API returns -1 when the length is unknown, so a body without a declared
            // Content-Length fails this check.
            Validation.greaterThanOrEquals(request.getContentLength(), 0,
                    "Content-length is less than 0. [contentLength={0}]", request.getContentLength());
            return readBody(inputStream, request.getContentLength());
        } catch (IOException e) {
            log.warn("Fail to extract body. [message={}]", e.getMessage());
            // Only IOException is wrapped here, including the early-end error raised by readBody.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loops because a single read may return fewer bytes than requested. For example, a length of
     * 20000 reads at most 8192, then 8192, then 3616 bytes, while a length of 0 skips the loop and
     * returns an empty array.
     */
    private static byte[] readBody(InputStream input, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, READ_CHUNK_SIZE));
        byte[] buffer = new byte[READ_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int read = input.read(buffer, 0, Math.min(buffer.length, remaining));
            // The stream ended before the declared length arrived. The message reports the
            // declared length and the bytes received, for example expected=100 and actual=60.
            if (read < 0) {
                throw new IOException(StringUtils.format("Unexpected end of body. [expected={0}, actual={1}]",
                        length,
                        length - remaining));
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    @Override
    public List<Part> extractMultiPartBody(HttpServletRequest request) {
        try {
            // A request with no parts gets an empty list and a warning instead of an error.
            // Otherwise the parts are copied into a new mutable list.
            if (CollectionUtils.isEmpty(request.getParts())) {
                log.warn("Need http servlet part, but no part.");
                return Collections.emptyList();
            }
            return new ArrayList<>(request.getParts());
        } catch (IOException | ServletException e) {
            log.warn("Fail to get http servlet part. [message={}]", e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object extractParam(ParamMapping paramMapping, HttpContext httpContext) {
        BiFunction<ParamMapping, HttpContext, Object> function = this.functions.get(paramMapping.getFrom());
        Validation.notNull(function,
                () -> new IllegalStateException(StringUtils.format("Unsupported HttpParamType. [from={0}]",
                        paramMapping.getFrom().name())));
        // A null result, such as a missing query key, header, cookie or JSON path, is replaced by
        // the mapping's default value.
        return ObjectUtils.nullIf(function.apply(paramMapping, httpContext), paramMapping.getDefaultValue());
    }

    private Object fromParameter(ParamMapping paramMapping, HttpContext httpContext) {
        HttpServletRequest request = httpContext.getRequest();
        return request.getParameter(paramMapping.getFromKey());
    }

    private Object fromParameterValues(ParamMapping paramMapping, HttpContext httpContext) {
        HttpServletRequest request = httpContext.getRequest();
        // Returns every value of a repeated key, so ?id=1&id=2 gives ["1", "2"], or null when the
        // key is absent.
        return request.getParameterValues(paramMapping.getFromKey());
    }

    private Object fromJsonBody(ParamMapping paramMapping, HttpContext httpContext) {
        String body = httpContext.getRawBody();
        // A missing raw body is an error here rather than a null value.
        Validation.notNull(body, () -> new IllegalStateException("Expected request body, but no request body."));
        String key = JsonParamUtils.decorateJsonKey(paramMapping.getFromKey());
        // Only a path that is absent from the document maps to null, so the default can apply;
        // other JsonPath errors, such as malformed JSON, propagate.
        try {
            return JsonPath.read(body, key);
        } catch (PathNotFoundException e) {
            return null;
        }
    }

    private Object fromHeader(ParamMapping paramMapping, HttpContext httpContext) {
        HttpServletRequest request = httpContext.getRequest();
        return request.getHeader(paramMapping.getFromKey());
    }

    private Object fromPath(ParamMapping paramMapping, HttpContext httpContext) {
        Map<String, String> pathVariables = httpContext.getPathVariables();
        return pathVariables.get(paramMapping.getFromKey());
    }

    /**
     * Ignores the mapping and returns the whole request body: the bytes already read by the binary
     * body node, else the request stream is read here.
     */
    private Object fromBinary(ParamMapping paramMapping, HttpContext httpContext) {
        return ObjectUtils.getIfNull(httpContext.getBinaryBody(), () -> extractRawBody(httpContext.getRequest()));
    }

    private Object fromMultipart(ParamMapping paramMapping, HttpContext httpContext) {
        // Only the first part whose name equals fromKey is used; later parts with the same name
        // are ignored.
        return httpContext.getParts()
                .stream()
                .filter(part -> Objects.equals(part.getName(), paramMapping.getFromKey()))
                .findFirst()
                .map(this::convert)
                .orElse(null);
    }

    private Object fromCookie(ParamMapping paramMapping, HttpContext httpContext) {
        // getCookies returns null when the request has no cookies, and the guard turns that into a
        // null result.
        return ObjectUtils.mapIfNotNull(httpContext.getRequest().getCookies(),
                cookies -> getSpecifiedCookieValue(cookies, paramMapping.getFromKey()));
    }

    private Object getSpecifiedCookieValue(Cookie[] cookies, String specifiedKey) {
        // When several cookies share the name, the first one in request order wins.
        return Arrays.stream(cookies)
                .filter(cookie -> StringUtils.equals(cookie.getName(), specifiedKey))
                .map(Cookie::getValue)
                .findFirst()
                .orElse(null);
    }

    private Object fromMultipartArray(ParamMapping paramMapping, HttpContext httpContext) {
        // Ignores fromKey and packs every part into one Multiparts value, keeping their order.
        return Multiparts.builder().parts(convertParts(httpContext.getParts())).build();
    }

    private List<Multipart> convertParts(List<Part> parts) {
        // Plain fields skip the name check. Because the stream is lazy, each part is validated and
        // then read before the next one, so a disallowed name stops the work after earlier parts
        // have already been read.
        return parts.stream()
                .peek(part -> {
                    if (!StringUtils.isBlank(part.getSubmittedFileName())) {
                        validateFileName(part.getSubmittedFileName());
                    }
                })
                .map(part -> Multipart.builder()
                        .name(part.getName())
                        .fileName(part.getSubmittedFileName())
                        .content(convert2Bytes(part))
                        .build())
                .collect(Collectors.toList());
    }

    private Object convert(Part part) {
        String fileName = part.getSubmittedFileName();
        // A part with no submitted file name is treated as a form field and decoded as UTF-8 text.
        if (StringUtils.isBlank(fileName)) {
            return new String(convert2Bytes(part), StandardCharsets.UTF_8);
        }
        return convert2File(part);
    }

    private FileDescriptor convert2File(Part part) {
        validateFileName(part.getSubmittedFileName());
        return FileDescriptor.builder()
                .fileName(part.getSubmittedFileName())
                .fileContent(convert2Bytes(part))
                .build();
    }

    private byte[] convert2Bytes(Part part) {
        // The content is read into one byte array, so the long size must not exceed
        // Integer.MAX_VALUE (2147483647). This check keeps the int cast from overflowing.
        long actualSize = Validation.lessThanOrEquals(part.getSize(), Integer.toUnsignedLong(Integer.MAX_VALUE),
                "Too much part content. [partSize={0}]", part.getSize());
        try (InputStream input = part.getInputStream()) {
            return IoUtils.read(input, (int) actualSize);
        } catch (IOException e) {
            log.warn("Fail to read part content. [message={}]", e.getMessage());
            throw new IllegalStateException(e);
        }
    }

    private void validateFileName(String fileName) {
        // A "*" entry allows any name, including one with no dot.
        if (this.extensionList.contains(EXTENSION_ALL)) {
            return;
        }
        // Because the suffix starts at the first dot, "report.tar.gz" yields ".tar.gz", which must
        // be listed as such; ".gz" alone does not match. A name without a dot yields the empty
        // string.
        String extension = fileName.contains(EXTENSION_SEPARATOR)
                ? fileName.substring(fileName.indexOf(EXTENSION_SEPARATOR))
                : "";
        Validation.isTrue(this.extensionList.contains(extension),
                () -> new InvalidFileNameException(
                        StringUtils.format("File is not allowed to upload. [fileName={0}, allowedList={1}]",
                                fileName,
                                this.extensionList)));
    }
}
