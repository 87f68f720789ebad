/*
 * Thrown when no supported serialization or deserialization format is found; unlike its sibling
 * broker exceptions, it passes a real fitable ID to FitException.
 */
package com.huawei.fitframework.broker;

import com.huawei.fitframework.exception.FitException;

/**
 * 当找不到支持的序列化/反序列化协议时抛出。
 *
 */
public class NoAvailableFormatException extends FitException {
    public NoAvailableFormatException(String genericableId, String fitableId, String message) {
        super(genericableId, fitableId, message);
    }
}
