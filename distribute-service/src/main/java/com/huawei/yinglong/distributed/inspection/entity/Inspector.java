package com.huawei.yinglong.distributed.inspection.entity;

/**
 * Inspector
 *
 */
public class Inspector {

    /**
     * Inspector
     */
    private String inspector;

    /**
     * setInspector
     *
     * @param inspector 用户名
     */
    public void setInspector(String inspector) {
        // Stored as given, with no check for a null or empty user name.
        this.inspector = inspector;
    }

    /**
     * getInspector
     *
     * @return inspector
     */
    public String getInspector() {
        return inspector;
    }
}
