/*
 * Thrown when no connectable target fitable can be located.
 */
package com.huawei.fitframework.broker;

import com.huawei.fitframework.exception.FitException;

/**
 * 当无法定位可连接的目标Fitable时抛出。
 *
 */
public class NoSuchFitableTargetException extends FitException {
    public NoSuchFitableTargetException(String genericableId, String message) {
        // No fitable ID is known here, so an empty one is passed up.
        super(genericableId, "", message);
    }
}
