/*
 * Picks which evaluation sources a request covers. ALL is neither storage nor hardware, so callers
 * treat it as the combined evaluation.
 */
package com.huawei.yinglong.distributed.expansion.entity;

public enum EvaluationType {
    /**
     * All type.
     */
    ALL,
    /**
     * Storage type.
     */
    STORAGE,
    /**
     * Hardware type.
     */
    HARDWARE,;

    public boolean isStorage() {
        return this == STORAGE;
    }

    public boolean isHardware() {
        return this == HARDWARE;
    }
}
