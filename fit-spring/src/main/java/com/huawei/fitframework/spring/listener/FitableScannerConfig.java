package com.huawei.fitframework.spring.listener;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.spring.scan.FitBeanScan;

import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

/**
 * 在SPRING环境下扫描Fitable注解的配置类。
 */
@Configuration
@FitBeanScan(basePackage = "com.huawei",
        excludePackage = "com.huawei.fitframework.broker.serialization.protobuf",
        includeAnnotation = {Fitable.class, FitableSuite.class},
        excludeAnnotation = Component.class)
public class FitableScannerConfig {
}
