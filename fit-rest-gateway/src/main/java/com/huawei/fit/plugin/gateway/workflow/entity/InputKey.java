/*
 * Defines the string keys under which HTTP call inputs are looked up. Each value is the camel-case
 * form of its constant name, so HEADERS_WITH_TTL is "headersWithTtl", and callers must use these
 * exact spellings. The class holds only these twenty-three public constants and no state. No two
 * values are equal, so distinct inputs never share a key.
 */
package com.huawei.fit.plugin.gateway.workflow.entity;

/**
 * 表示 HTTP 调用时的输入键。
 */
public class InputKey {
    public static final String REQUEST = "request";
    public static final String RESPONSE = "response";
    public static final String SERVLET_CONTEXT = "servletContext";
    public static final String TIME_TO_LIVE = "timeToLive";
    public static final String HEADERS_WITH_TTL = "headersWithTtl";
    public static final String REST_MAPPING = "restMapping";
    public static final String CONTEXT = "context";
    public static final String PARAMS = "params";
    public static final String SYSTEM_HEADER = "systemHeader";
    public static final String HTTP_RAW_BODY = "httpRawBody";
    public static final String HTTP_MULTIPART_BODY = "httpMultipartBody";
    public static final String HTTP_BINARY_BODY = "httpBinaryBody";
    public static final String PATH_VARIABLES = "pathVariables";
    public static final String ALIAS = "alias";
    public static final String WORKER_ID = "workerId";
    public static final String REQUEST_ID = "requestId";
    public static final String TIMEOUT = "timeout";
    public static final String NEXT_NODE_NAME = "nextNodeName";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String FILE = "file";
    public static final String RESPONSE_HEADERS = "responseHeaders";
    public static final String RETRY = "retry";
}
