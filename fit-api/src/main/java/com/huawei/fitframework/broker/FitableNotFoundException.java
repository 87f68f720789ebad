package com.huawei.fitframework.broker;

import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.exception.DegradableException;

/**
 * Fitable未找到异常。
 *
 */
public class FitableNotFoundException extends DegradableException {
    /**
     * 使用Genericable的ID和Fitable的ID初始化 {@link FitableNotFoundException}。
     *
     * @param genericableId 表示Genericable的ID。
     * @param fitableId 表示Fitable的ID。
     */
    public FitableNotFoundException(String genericableId, String fitableId) {
        // The message embeds both IDs, e.g. "g1" and "f1" give "Fitable not found.
        // [genericableId=g1, fitableId=f1]".
        super(genericableId, fitableId,
                StringUtils.format("Fitable not found. [genericableId={0}, fitableId={1}]", genericableId, fitableId));
    }

    /**
     * 使用Genericable的ID，Fitable的ID，以及异常消息初始化 {@link FitableNotFoundException}。
     *
     * @param genericableId 表示Genericable的ID。
     * @param fitableId 表示Fitable的ID。
     * @param message 表示异常消息。
     */
    public FitableNotFoundException(String genericableId, String fitableId, String message) {
        // The caller's message is passed on unchanged, with no IDs added.
        super(genericableId, fitableId, message);
    }
}
