/*
 * Runs the validation service on a process config's business map and returns its list of input
 * errors.
 */
package com.huawei.yinglong.bpm.util;

import com.huawei.yinglong.bpm.BpmValidateService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;

/**
 * 验证工具类
 *
 */
public class ValidateUtil {
    /**
     * 验证配置
     *
     * @param validateService 验证服务
     * @param config 流程配置
     * @return 填写错误
     */
    public static List<String> validateProcessConfig(BpmValidateService validateService, ProcessConfig config) {
        // A null config, or a null or empty business map, skips the service and returns an empty
        // list, as does a null result from the service.
        return Optional.ofNullable(config).map(ProcessConfig::getBusiness).filter(MapUtils::isNotEmpty)
            .map(validateService::validateProcessBusiness).orElse(Collections.emptyList());
    }

    private ValidateUtil() {
    }
}
