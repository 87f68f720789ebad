/*
 * 替代说明：本文件替代厂商内部库 ISM 工具生命周期库（com.huawei.ism.tool.lifecycle）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。
 */

package com.huawei.ism.tool.lifecycle.model.stm;

/**
 * 工具使用情况（STM）上报消息
 */
public class StmReportMessage {
    private final String featureId;

    private final int serviceVolume;

    /**
     * 构造上报消息
     *
     * @param featureId 特性编号
     * @param serviceVolume 业务量
     */
    public StmReportMessage(String featureId, int serviceVolume) {
        this.featureId = featureId;
        this.serviceVolume = serviceVolume;
    }

    public String getFeatureId() {
        return this.featureId;
    }

    public int getServiceVolume() {
        return this.serviceVolume;
    }
}
