/*
 * Holds one shared update concurrency number, initially 20, in an eagerly created singleton; every
 * caller of getInstance reads and overwrites the same field.
 */
package com.huawei.yinglong.distributed.context;

public class UpdateConcurrentNumberContext {
    private static final UpdateConcurrentNumberContext INSTANCE = new UpdateConcurrentNumberContext();
    private int updateConcurrentNumber = 20;

    public static UpdateConcurrentNumberContext getInstance() {
        return INSTANCE;
    }

    public int getUpdateConcurrentNumber() {
        return updateConcurrentNumber;
    }

    public void setUpdateConcurrentNumber(int updateConcurrentNumber) {
        this.updateConcurrentNumber = updateConcurrentNumber;
    }

}
