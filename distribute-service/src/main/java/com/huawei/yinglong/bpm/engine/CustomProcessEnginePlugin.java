/*
 * Engine plugin, registered as a Spring configuration with order 1, that before the engine
 * configuration initializes lifts the limit of user operation logging to authenticated users.
 */
package com.huawei.yinglong.bpm.engine;

import org.camunda.bpm.engine.impl.cfg.AbstractProcessEnginePlugin;
import org.camunda.bpm.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 *
 * 自定义流程引擎插件
 *
 */
@Configuration
@Order(1)
public class CustomProcessEnginePlugin extends AbstractProcessEnginePlugin {

    @Override
    public void preInit(ProcessEngineConfigurationImpl processEngineConfiguration) {
        //未认证用户的操作也记录用户操作日志
        processEngineConfiguration.setRestrictUserOperationLogToAuthenticatedUsers(false);
    }
}
