/*
 * String keys naming the four hardware configuration steps run by the process engine. The class
 * holds constants only and cannot be instantiated.
 */
package com.huawei.yinglong.distributed.hardware.constants;

/**
 * 硬件配置流程引擎常量类
 *
 */
public class HardwareConfigBpmConstants {
    private HardwareConfigBpmConstants() {
    }

    /**
     * BMC配置任务
     */
    public static final String BMC_CONFIG = "bmcConfig";

    /**
     * 固件升级任务
     */
    public static final String HARDWARE_UPGRADE = "hardwareUpgrade";
    /**
     * 信息采集任务
     */
    public static final String INFO_COLLECT = "infoCollect";
    /**
     * Bios配置任务
     */
    public static final String BIOS_CONFIG = "biosConfig";
}
