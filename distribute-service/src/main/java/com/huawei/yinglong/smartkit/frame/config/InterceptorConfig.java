/*
 * Spring MVC calls addInterceptors while it builds its web configuration, and this class adds the
 * injected token interceptor to the registry.
 */
package com.huawei.yinglong.smartkit.frame.config;

import com.huawei.yinglong.smartkit.frame.interceptor.SmartkitTokenInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册令牌拦截器，使其校验每个 REST 请求。
 */
@Configuration
public class InterceptorConfig implements WebMvcConfigurer {
    private final SmartkitTokenInterceptor smartkitTokenInterceptor;

    public InterceptorConfig(SmartkitTokenInterceptor smartkitTokenInterceptor) {
        this.smartkitTokenInterceptor = smartkitTokenInterceptor;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor runs for every request that MVC handles.
        registry.addInterceptor(this.smartkitTokenInterceptor);
    }
}
