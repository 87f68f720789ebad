/*
 * Thrown when fitable selection matches more than one fitable.
 */
package com.huawei.fitframework.broker;

import com.huawei.fitframework.exception.FitException;

/**
 * 多次选择，都表明情况被击中为多个。
 *
 */
public class TooManyFitablesException extends FitException {
    public TooManyFitablesException(String genericableId, String message) {
        // Only the genericable ID is known, so the fitable ID is empty.
        super(genericableId, "", message);
    }
}
