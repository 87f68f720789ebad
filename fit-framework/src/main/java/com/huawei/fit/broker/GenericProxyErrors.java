package com.huawei.fit.broker;

import com.huawei.fitframework.core.common.util.StringUtils;

/**
 * 表示服务调用泛接口 Broker 后端代理的错误码。
 */
public final class GenericProxyErrors {
    /** 错误码 - 传递的泛服务 ID 为空。 */
    public static final int GENERICABLE_ID_REQUIRED = 0x7f020101;
    /** 错误码 - 传递的 JSON 格式的请求为空。 */
    public static final int REQUEST_JSON_REQUIRED = 0x7f020102;
    /** 错误码 - 参数格式错误。 */
    public static final int ARGUMENTS_FORMAT_ERROR = 0x7f020103;
    /** 错误码 - 序列化响应数据时出现错误。 */
    public static final int SERIALIZE_RESPONSE_ERROR = 0x7f020104;

    private GenericProxyErrors() {}

    /**
     * 获取指定错误码对应的错误信息。
     *
     * @param code 表示错误码的 32 位整型数值。
     * @return 表示指定错误码对应的错误信息的 {@link String}。
     */
    public static String getMessage(int code) {
        // Every code gets the same generic text with the code in 8-digit hex. For example,
        // 0x7f020101 gives "7f020101" and 0x10 gives "00000010".
        return StringUtils.format("Unknown error occurs. [code={0}]", StringUtils.padLeft(Integer.toHexString(code),
                '0', 8));
    }
}
