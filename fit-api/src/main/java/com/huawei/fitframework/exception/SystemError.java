package com.huawei.fitframework.exception;

import java.util.Arrays;

import lombok.Generated;

/**
 * 定义整个框架、系统、中间件各节点的错误码。
 *
 */
public enum SystemError {
    /** 用户代码发生异常。 */
    USER_ERROR(0x7F000105, "exception from user code occurred", Category.GENERAL),

    /** 可用的 Fitable 不存在。 */
    ROUTING_NO_AVAILABLE_FITABLE_ERROR(0x7f000201, "Available fitable not found. [detail: {0}]", Category.ROUTE),

    /** 路由规则不存在。 */
    ROUTE_RULE_NOT_FOUND_ERROR(0x7f000202, "Routing rule not found. [detail: {0}]", Category.ROUTE),

    /** 默认 Fitable ID 配置不存在。 */
    ROUTE_DEFAULT_CONFIG_NOT_FOUND_ERROR(0x7f000203, "Config of default fitable id not found. [detail: {0}]",
            Category.ROUTE),

    /** 序列化为 {@code Protobuf} 格式发生错误。 */
    PROTOBUF_SERIALIZATION_PROCESSING_ERROR(0x7f000401, "Protobuf serialization to bytes error. [detail: {0}]",
            Category.SERIALIZATION),

    /** 反序列化 {@code Protobuf} 格式字节流发生错误。 */
    PROTOBUF_DESERIALIZATION_PROCESSING_ERROR(0x7f000402, "Protobuf deserialization from bytes error. [detail: {0}]",
            Category.SERIALIZATION),

    /** 序列化为 {@code JSON} 格式字节流发生错误。 */
    JSON_SERIALIZATION_PROCESSING_ERROR(0x7f000403, "Json serialization to bytes error. [detail: {0}]",
            Category.SERIALIZATION),

    /** 反序列化 {@code JSON} 格式字节流发生错误。 */
    JSON_DESERIALIZATION_PROCESSING_ERROR(0x7f000404, "Json deserialization from bytes error. [detail: {0}]",
            Category.SERIALIZATION),

    /** 序列化/反序列化格式错误。 */
    SERIALIZATION_FORMAT_ERROR(0x7f000405, "Data type not supported. [detail: {0}]",
            Category.SERIALIZATION),

    /** 网络错误。 */
    DEFAULT_NETWORK_ERROR(0x7f000500, "Network error.", Category.NETWORK),

    /** 请求超时。 */
    TIMEOUT_ERROR(0x7f000501, "Timeout error.", Category.NETWORK),

    /** 连接失败。 */
    NETWORK_CONNECTION_ERROR(0x7f000502, "Connection failed.", Category.NETWORK),

    /** 数据发送失败。 */
    SENDING_DATA_FAILED_ERROR(0x7f000503, "Failed to send data.", Category.NETWORK),

    /** 数据接收失败。 */
    RECEIVE_DATA_FAILED_ERROR(0x7f000504, "Failed to receive data.", Category.NETWORK),


    /** 无效的请求元数据。 */
    INVALID_REQUEST_METADATA_ERROR(0x7f000505, "Invalid request metadata.", Category.NETWORK),

    /** 无效的响应元数据。 */
    INVALID_RESPONSE_METADATA_ERROR(0x7f000506, "Invalid response metadata.", Category.NETWORK),

    /** 无效的请求版本号。 */
    INVALID_REQUEST_VERSION_ERROR(0x7f000507, "Invalid request version.", Category.NETWORK),

    /** 服务网格节点失败。 */
    MESH_INTERRUPTED_ERROR(0x7F000600, "Mesh failed.", Category.MESH),

    /** 服务网格节点可忽略错误。 */
    MESH_IGNORABLE_ERROR(0x7F000601, "Ignorable mesh error.", Category.MESH);


    /**
     * 表示错误种类。
     */
    public enum Category {
        /**
         * 常规。
         */
        GENERAL,

        /**
         * 路由过程发生的异常
         */
        ROUTE,

        /**
         * 负载均衡过程发生的异常
         */
        LOAD_BALANCE,

        /**
         * 序列化与反序列化发生的异常
         */
        SERIALIZATION,

        /**
         * 网络异常
         */
        NETWORK,

        /**
         * 服务网格节点的异常
         */
        MESH
    }

    private final int code;
    private final String message;
    private final Category category;

    SystemError(int code, String message, Category category) {
        this.code = code;
        this.message = message;
        this.category = category;
    }

    /**
     * 获取异常代码的 32 位有符号整数。
     *
     * @return 表示异常代码的 32 位有符号整数。
     */
    @Generated
    public int getCode() {
        return this.code;
    }

    /**
     * 获取异常信息。
     *
     * @return 表示异常信息的 {@code String}。
     */
    @Generated
    public String getMessage() {
        return this.message;
    }

    /**
     * 获取错误种类。
     *
     * @return 表示错误种类的 {@link Category}。
     */
    @Generated
    public Category getCategory() {
        return this.category;
    }

    /**
     * 根据异常码查找对应的 {@link Category}.
     *
     * @param code 表示异常码的 32 位有符号整数。
     * @return 表示查找到的 {@link Category} 或 {@link Category#GENERAL}（未查找到时）。
     */
    public static Category fromCode(int code) {
        return Arrays.stream(SystemError.values())
                .filter(systemError -> systemError.getCode() == code)
                .map(SystemError::getCategory)
                .findFirst()
                .orElse(Category.GENERAL);
    }
}
