/*
 * Parameter-validation hook that accepts any business map by always returning an empty list of
 * error messages, without reading its input.
 */
package com.huawei.yinglong.distributed.hardware.service;

import com.huawei.yinglong.bpm.BpmValidateService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 统一参数校验 service
 *
 */
@Component
public class ScaleOutStorageValidateService implements BpmValidateService {
    private static final Logger log = LoggerFactory.getLogger(ScaleOutStorageValidateService.class);

    @Override
    public List<String> validateProcessBusiness(Map<String, Object> business) {
        // An empty list means no validation errors, so every call passes.
        return Collections.emptyList();
    }
}
