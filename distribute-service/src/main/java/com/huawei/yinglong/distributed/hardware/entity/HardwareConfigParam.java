/*
 * A mutable bean holding the parameters of a whole hardware configuration task. The external-task
 * handlers read it from the process context by execution ID. Each step has its own parameter
 * object, and the collection handlers treat a null `infoCollectParam` as "skip this step". Both
 * maps start as empty `HashMap`s, so their getters return non-null until a setter passes null.
 */
package com.huawei.yinglong.distributed.hardware.entity;

import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.BiosConfigParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ConfigDataParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 硬件配置整体参数
 *
 */
public class HardwareConfigParam {
    private String taskId;

    /**
     * The device UIDs of the whole task, kept apart from the per-step lists in `UpgradeParam` and
     * `InfoCollectParam`.
     */
    private List<String> devUid;
    private ConfigDataParam bmcConfigParam;

    private UpgradeParam upgradeParam;

    /**
     * When this is null, both collection handlers complete their tasks without contacting the
     * collection services.
     */
    private InfoCollectParam infoCollectParam;

    private BiosConfigParam biosConfigParam;

    /**
     * An unset step reads as 0, the default value for `int`.
     */
    private int currentStep;

    // 设计成外面能给不同的key-value对进行映射
    private Map<String, Object> configItems = new HashMap<>();

    // 为了存储专门给前端展示的数据
    private Map<String, Object> dataForFront = new HashMap<>();

    public String getTaskId() {
        return taskId;
    }

    public List<String> getDevUid() {
        return devUid;
    }

    public ConfigDataParam getBmcConfigParam() {
        return bmcConfigParam;
    }

    public UpgradeParam getUpgradeParam() {
        return upgradeParam;
    }

    public InfoCollectParam getInfoCollectParam() {
        return infoCollectParam;
    }

    public BiosConfigParam getBiosConfigParam() {
        return biosConfigParam;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Returns the live map, so a caller's changes alter this object's state.
     */
    public Map<String, Object> getConfigItems() {
        return configItems;
    }

    public Map<String, Object> getDataForFront() {
        return dataForFront;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setDevUid(List<String> devUid) {
        this.devUid = devUid;
    }

    public void setBmcConfigParam(ConfigDataParam bmcConfigParam) {
        this.bmcConfigParam = bmcConfigParam;
    }

    public void setUpgradeParam(UpgradeParam upgradeParam) {
        this.upgradeParam = upgradeParam;
    }

    public void setInfoCollectParam(
        InfoCollectParam infoCollectParam
    ) {
        this.infoCollectParam = infoCollectParam;
    }

    public void setBiosConfigParam(BiosConfigParam biosConfigParam) {
        this.biosConfigParam = biosConfigParam;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    /**
     * Replaces the map rather than merging into it. Passing null makes `getConfigItems` return
     * null.
     */
    public void setConfigItems(Map<String, Object> configItems) {
        this.configItems = configItems;
    }

    public void setDataForFront(Map<String, Object> dataForFront) {
        this.dataForFront = dataForFront;
    }
}
