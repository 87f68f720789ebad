/*
 * Thrown when no usable fitable is found for a genericable.
 */
package com.huawei.fitframework.broker;

import com.huawei.fitframework.exception.FitException;

/**
 * 当找不到可用Fitable时抛出。
 *
 */
public class NoAvailableFitableException extends FitException {
    public NoAvailableFitableException(String genericableId, String message) {
        // No fitable is known here, so an empty fitable ID is passed up.
        super(genericableId, "", message);
    }
}
