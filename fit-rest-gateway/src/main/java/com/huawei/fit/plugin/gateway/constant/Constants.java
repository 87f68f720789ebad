/*
 * Holds shared constants in nested holder classes: path-variable matching, the URI separator as
 * string and char, and HTTP values. The path-variable expression is kept both compiled and as a
 * string. It matches a braced placeholder such as "{userId}" and captures the letters inside in
 * the group named pathVariable.
 */
package com.huawei.fit.plugin.gateway.constant;

/**
 * 常量类
 *
 */
public class Constants {
    /**
     * 路径参数相关常量。
     */
    public static class Pattern {
        /**
         * PathVariable 表达式
         */
        public static final java.util.regex.Pattern PATH_VARIABLE_PATTERN =
                java.util.regex.Pattern.compile("\\{(?<pathVariable>([a-z|A-Z]+))}");
    }

    /**
     * 正则表达式的常量
     */
    public static class Regx {
        /**
         * path 参数正则表达式
         */
        public static final String PATH_VARIABLE_REGX = "\\{(?<pathVariable>([a-z|A-Z]+))}";

        /**
         * 正则相关常量
         */
        public static final String REGX_PATH_VARIABLE = "pathVariable";
    }

    /**
     * 字符串常量
     */
    public static class CharString {
        /**
         * URI 分割符
         */
        public static final String S_URI_SPLITTER = "/";
    }

    /**
     * Char 常量
     */
    public static class Char {
        /**
         * URI 分割符
         */
        public static final char URI_SPLITTER = '/';
    }

    /**
     * Http 常量
     */
    public static class Http {
        /**
         * Content-Type value for JSON responses encoded in UTF-8.
         */
        public static final String APPLICATION_JSON_WITH_CHARSET = "application/json; charset=utf-8";

        /**
         * Name of the HTTP header that lists the methods a resource supports.
         */
        public static final String ALLOW_HEADER_KEY = "Allow";
    }
}
