/*
 * Mutable holder for the stage parameters read from the BPM context: current step, report
 * directory and selected cluster ids.
 */
package com.huawei.yinglong.distributed.collect.entity.request;

import java.util.List;

/**
 * BPM阶段参数
 *
 */

public class LldCollectParams {
    private int currentStep;
    /**
     * Replaced by LldCollectTask with the ProcessConfig report directory when one exists.
     */
    private String reportDir;
    /**
     * Sent as the device id list of the collection request; the setter stores the list reference
     * it is given.
     */
    private List<String> selectedClusterIds;

    public int getCurrentStep() {
        return currentStep;
    }

    public String getReportDir() {
        return reportDir;
    }

    public List<String> getSelectedClusterIds() {
        return selectedClusterIds;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setReportDir(String reportDir) {
        this.reportDir = reportDir;
    }

    public void setSelectedClusterIds(List<String> selectedClusterIds) {
        this.selectedClusterIds = selectedClusterIds;
    }
}
