/*
 * 替代说明：本文件替代厂商内部库 ISM 工具生命周期库（com.huawei.ism.tool.lifecycle）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员。原库把消息上报给厂商的统计服务，
 * 这里没有该服务，消息记入本地日志。
 */

package com.huawei.ism.tool.lifecycle.util;

import com.huawei.ism.tool.lifecycle.model.stm.StmReportMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工具使用情况（STM）上报工具类
 */
public final class StmReportUtil {
    private static final Logger log = LoggerFactory.getLogger(StmReportUtil.class);

    private StmReportUtil() {
    }

    /**
     * 上报工具使用情况
     *
     * @param message 上报消息
     * @param toolName 工具名
     */
    public static void reportStmMessage(StmReportMessage message, String toolName) {
        log.info("stm report: tool={}, featureId={}, serviceVolume={}.", toolName, message.getFeatureId(),
                message.getServiceVolume());
    }
}
