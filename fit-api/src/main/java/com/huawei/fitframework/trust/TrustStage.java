package com.huawei.fitframework.trust;

/**
 * 表示执行环境中所会出现的阶段。
 */
public enum TrustStage {
    /**
     * 表示校验阶段，在处理请求前的参数合法性校验。
     */
    VALIDATION,
    /**
     * 表示调用指定函数周期前钩子调用阶段。
     */
    BEFORE,
    /**
     * 表示指定函数调用阶段，指业务代码调用过程。
     */
    PROCESS,
    /**
     * 表示指定函数调用阶段中的重试阶段，指业务代码重试调用过程。
     */
    RETRY,
    /**
     * 表示指定函数调用阶段中的降级阶段，指业务代码降级调用过程。
     */
    DEGRADATION,
    /**
     * 表示调用指定函数周期后钩子调用阶段。
     */
    AFTER,
    /**
     * 表示处理异常阶段。
     */
    ERROR,
    /**
     * 表示未知阶段。
     */
    UNKNOWN;

    /**
     * 获取阶段实例。
     *
     * @param position 表示位置描述的 {@link String}。
     * @return 表示阶段的 {@link TrustStage}。
     */
    public static TrustStage get(String position) {
        // A null position throws NullPointerException. Matching is exact and case-sensitive, and
        // the key is "validate", not "validation". PROCESS, RETRY and DEGRADATION are never
        // returned here.
        switch (position) {
            case "validate":
                return VALIDATION;
            case "before":
                return BEFORE;
            case "after":
                return AFTER;
            case "error":
                return ERROR;
            default:
                return UNKNOWN;
        }
    }
}
