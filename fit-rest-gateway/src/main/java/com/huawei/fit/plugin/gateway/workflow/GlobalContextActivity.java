/*
 * Base class for workflow activities that copy request data into a shared global context before
 * the node runs and remove it afterwards. before first copies every entry of the input's context
 * map. It then records the request URI, remote address and method, any headers named in
 * headersWithTtl, and a JSON form of the allow-listed headers, each with a companion TTL key.
 * after removes the same keys group by group, reading context and headersWithTtl from the input
 * again, so both hooks must see the same values for the removal to match what was added.
 */
package com.huawei.fit.plugin.gateway.workflow;

import com.huawei.fit.sdk.context.PutGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.http.entity.HttpRequest;
import com.huawei.fitframework.http.entity.support.DefaultHttpRequest;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.AbstractActivity;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Output;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

/**
 * 为<b>透传类</b>工作流节点提供公共功能实现。
 *
 */
@Slf4j
public abstract class GlobalContextActivity extends AbstractActivity {
    /**
     * Prefixed to a key to form the companion key that holds its time to live, e.g. HTTP_METHOD
     * gets fit.pass.ttl.HTTP_METHOD.
     */
    private static final String TTL_PREFIX = "fit.pass.ttl.";
    
    private static final String HTTP_REQUEST_URI = "HTTP_REQUEST_URI";
    private static final String HTTP_REMOTE_ADDR = "HTTP_REMOTE_ADDR";
    private static final String HTTP_METHOD = "HTTP_METHOD";
    private static final String HTTP_REQUEST = "HTTP_REQUEST";

    /**
     * Used when the input carries no timeToLive value.
     */
    private static final int DEFAULT_TIME_TO_LIVE = 1;

    private final PutGlobalContext putGlobalContext;
    private final RemoveGlobalContext removeGlobalContext;
    private final JsonSerializer jsonSerializer;
    /**
     * Lower-cased names of the headers allowed into the serialized HTTP_REQUEST entry, filled once
     * in the constructor.
     */
    private final Set<String> whiteHeaders;

    protected GlobalContextActivity(PutGlobalContext putGlobalContext,
            RemoveGlobalContext removeGlobalContext,
            JsonSerializer jsonSerializer,
            String whiteHeaders) {
        this.putGlobalContext = putGlobalContext;
        this.removeGlobalContext = removeGlobalContext;
        this.jsonSerializer = jsonSerializer;
        // Each name is lower-cased with the root locale so that buildHeader can match without
        // regard to case, e.g. "Accept,X-Trace" becomes {accept, x-trace}.
        this.whiteHeaders = StringUtils.splitToSet(whiteHeaders, ",")
                .stream()
                .filter(Objects::nonNull)
                .map(header -> header.toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());
    }

    @Override
    public void before(Input input) {
        super.before(input);
        putHttpGlobalContext(input);
        putSourceHttpInfo(input);
    }

    @Override
    public void after(Input input, Output output) {
        super.after(input, output);
        // Cleanup mirrors before, so entries from the caller's context map are removed first, then
        // the request details and their TTL keys.
        clearHttpGlobalContext(input);
        clearSourceHttpInfo(input);
    }

    private void putSourceHttpInfo(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        // timeToLive is optional, and a missing value falls back to 1.
        int ttl = ObjectUtils.nullIf(input.get("timeToLive", Integer.class), DEFAULT_TIME_TO_LIVE);
        String requestUri = request.getRequestURI();
        this.putGlobalContext(HTTP_REQUEST_URI, requestUri, ttl);
        String remoteAddr = request.getRemoteAddr();
        this.putGlobalContext(HTTP_REMOTE_ADDR, remoteAddr, ttl);
        String method = request.getMethod();
        this.putGlobalContext(HTTP_METHOD, method, ttl);

        // This is a raw List lookup whose entries are used as header names, and a missing list
        // copies no headers.
        List<String> ttlHeaderKeys =
                ObjectUtils.getIfNull(input.get("headersWithTtl", List.class),
                        Collections::emptyList);
        ttlHeaderKeys.forEach(key -> {
            String value = request.getHeader(key);
            // The header name itself is the global key, and a header absent from the request gives
            // a null value that putGlobalContext skips.
            this.putGlobalContext(key, value, ttl);
        });
        // Serializes the field map of a request built only from allow-listed headers, not the
        // servlet request itself.
        this.putGlobalContext(HTTP_REQUEST,
                jsonSerializer.serialize(objectToMap(buildHttpRequest(input))),
                ttl);
    }

    private HttpRequest buildHttpRequest(Input input) {
        HttpServletRequest request = input.require("request", HttpServletRequest.class);
        return DefaultHttpRequest.builder().headers(buildHeader(request)).build();
    }

    /**
     * Reflects over the fields declared directly on the runtime class and skips statics, so
     * inherited fields are not included.
     */
    private Map<String, Object> objectToMap(Object obj) {
        Class<?> clazz = obj.getClass();
        Field[] fields = clazz.getDeclaredFields();
        Map<String, Object> map = new HashMap<>();
        Arrays.stream(fields).filter(field -> !Modifier.isStatic(field.getModifiers()))
                .forEach(field -> setMapByField(field, map, obj));
        return map;
    }

    private void setMapByField(Field field, Map<String, Object> map, Object obj) {
        // setAccessible lets private fields be read, and any failure while reading becomes an
        // IllegalArgumentException that stops the serialization.
        field.setAccessible(true);
        String keyName = field.getName();
        Object value;
        try {
            value = field.get(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException("Fail to convert " + obj.getClass() + "[{0}] to [Map].");
        }
        map.put(keyName, value);
    }

    private Map<String, String> buildHeader(HttpServletRequest request) {
        Enumeration<String> names = request.getHeaderNames();
        Map<String, String> header = new HashMap<>();
        // The servlet API allows getHeaderNames to return null when the container denies header
        // access, and in that case the map is empty.
        if (names == null) {
            return header;
        }
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (StringUtils.isBlank(name)) {
                continue;
            }
            String actualName = name.trim().toLowerCase(Locale.ROOT);
            // A header passes only when its trimmed, lower-cased name is on the allow list, and
            // cookie is dropped even if it is listed.
            if (!whiteHeaders.contains(actualName) || Objects.equals(StringUtils.toLowerCase(name), "cookie")) {
                continue;
            }
            // The header is stored under its original name with the single value from getHeader,
            // so a repeated header keeps only one value.
            header.put(name, request.getHeader(name));
        }
        return header;
    }

    private void putGlobalContext(String key, String value, int ttl) {
        // A blank key or value is skipped entirely, so neither the value nor its TTL companion is
        // written.
        if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
            return;
        }
        this.putGlobalContext.process(key, value);
        // The TTL is stored as a string, e.g. key HTTP_METHOD with ttl 1 also writes
        // fit.pass.ttl.HTTP_METHOD = "1".
        this.putGlobalContext.process(TTL_PREFIX + key, String.valueOf(ttl));
    }

    private void clearSourceHttpInfo(Input input) {
        this.clearGlobalContext(HTTP_REQUEST_URI);
        this.clearGlobalContext(HTTP_REMOTE_ADDR);
        this.clearGlobalContext(HTTP_METHOD);
        this.clearGlobalContext(HTTP_REQUEST);
        List<String> ttlHeaderKeys =
                ObjectUtils.getIfNull(input.get("headersWithTtl", List.class),
                        Collections::emptyList);
        ttlHeaderKeys.forEach(this::clearGlobalContext);
    }

    private void clearGlobalContext(String key) {
        if (StringUtils.isBlank(key)) {
            return;
        }
        this.removeGlobalContext.process(key);
        // Also removes the companion TTL key, matching the pair that putGlobalContext writes.
        this.removeGlobalContext.process(TTL_PREFIX + key);
    }

    private void putHttpGlobalContext(Input input) {
        Map<String, String> context = input.get("context", Map.class);
        if (MapUtils.isNotEmpty(context)) {
            // Context entries are written as they are, with no blank check and no TTL companion
            // key.
            context.forEach(this.putGlobalContext::process);
        }
    }

    private void clearHttpGlobalContext(Input input) {
        Map<String, String> context = input.get("context", Map.class);
        if (MapUtils.isNotEmpty(context)) {
            // Only the keys themselves are removed, matching putHttpGlobalContext, which writes no
            // TTL keys.
            context.keySet().forEach(this.removeGlobalContext::process);
        }
    }
}
