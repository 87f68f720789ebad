/*
 * Implements exit by logging a warning and then terminating the JVM through System.exit with
 * status -1.
 */
package com.huawei.fitframework.hakuna.system.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.hakuna.system.SystemHandler;

import lombok.extern.slf4j.Slf4j;

/**
 * {@link SystemHandler} 的默认实现。
 */
@Slf4j
@Fitable
public class DefaultSystemHandler implements SystemHandler {
    @Override
    public boolean exit() {
        log.warn("System will be exit.");
        System.exit(-1);
        return true;
    }
}
