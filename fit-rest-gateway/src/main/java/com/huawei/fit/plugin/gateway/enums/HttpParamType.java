/*
 * Enumerates where a request parameter is taken from. Each constant pairs a numeric id, returned
 * through the CodeableEnum contract, with a string code equal to its own name.
 */
package com.huawei.fit.plugin.gateway.enums;

import com.huawei.fitframework.core.common.util.CodeableEnum;

public enum HttpParamType implements CodeableEnum<HttpParamType> {
    HEADER(0, "HEADER"),
    /**
     * Ids skip 1, so an id does not equal the constant's ordinal from here on.
     */
    QUERY(2, "QUERY"),
    FORM_BODY(3, "FORM_BODY"),
    QUERY_ARRAY(4, "QUERY_ARRAY"),
    FORM_BODY_ARRAY(5,"FORM_BODY_ARRAY"),
    JSON_BODY(6, "JSON_BODY"),
    PATH_PARAM(7, "PATH_PARAM"),
    BINARY(8, "BINARY"),
    MULTIPART(9, "MULTIPART"),
    COOKIE(10, "COOKIE"),
    MULTIPART_ARRAY(11, "MULTIPART_ARRAY");

    private final int id;
    private final String code;

    HttpParamType(int id, String code) {
        this.id = id;
        this.code = code;
    }

    /**
     * Boxes the int field to satisfy the Integer return type of the generic interface.
     */
    @Override
    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
