/*
 * Holds one HTTP reply as its raw body text and FIT-METADATA header value, both still
 * Base64-encoded. HttpClient builds it in receiveResult and decodes both fields afterwards.
 */
package com.huawei.fitframework.broker.client.http.client;

/**
 * http返回公共数据结构
 */
public class Response {
    private final String responseData;

    /**
     * Null when the reply had no FIT-METADATA header, since getHeaderField returns null then.
     */
    private final String responseMetadata;

    /**
     * Response
     *
     * @param responseData responseData
     * @param responseMetadata responseMetadata
     */
    public Response(String responseData, String responseMetadata) {
        this.responseData = responseData;
        this.responseMetadata = responseMetadata;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getResponseMetadata() {
        return responseMetadata;
    }
}
