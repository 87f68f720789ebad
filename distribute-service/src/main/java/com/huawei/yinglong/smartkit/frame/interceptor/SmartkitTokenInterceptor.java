/*
 * Gates HTTP requests on an "authorization" header when the smartkit.token.enable property is
 * true. The first request whose header equals the start-up token from SystemEnvUtil receives a
 * freshly created token, plus a scene value, in its response headers. After that only the issued
 * token passes, since the exchange runs only while no token is stored. Any other request is
 * refused with status 401.
 */
package com.huawei.yinglong.smartkit.frame.interceptor;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * header token interceptor
 *
 */
@Component
public class SmartkitTokenInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(SmartkitTokenInterceptor.class);

    /**
     * Holds the issued token; volatile so the check outside the lock sees a token written by
     * another thread.
     */
    private volatile String smartkitToken;

    /**
     * Set through the property setter below; when false, every request passes unchecked.
     */
    private boolean isSupportSmartkitToken;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // 未开启token校验时直接放行
        if (!isSupportSmartkitToken) {
            return true;
        }
        String headerToken = request.getHeader("authorization");
        if (StringUtils.isNotEmpty(headerToken)) {
            // 第一次来获取token的直接认证；记录token
            synchronized (this) {
                // Checked and set under the lock, so only one request can exchange the start-up
                // token, and only while no token is stored.
                if (StringUtils.isEmpty(smartkitToken)
                    && Objects.equals(headerToken, SystemEnvUtil.getSmartkitToken())) {
                    smartkitToken = SystemEnvUtil.createSmartKitToken();
                    response.addHeader("authorization", smartkitToken);
                    response.addHeader("scene", getSceneEnv());
                    log.info("update header token, url : {}.", request.getRequestURI());
                    return true;
                }
            }
            // 其余请求token校验
            if (Objects.equals(headerToken, smartkitToken)) {
                return true;
            }
        }
        log.error("invalid request : {} {}.", request.getMethod(), request.getRequestURI());
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        return false;
    }

    /**
     * Reads the subScene field from the JSON held in the jsonScene environment variable; a null
     * parse result or a missing field gives an empty string.
     */
    private static String getSceneEnv() {
        JSONObject jsonScene = JSON.parseObject(System.getenv("jsonScene"));
        if (Objects.isNull(jsonScene)) {
            return "";
        }
        Object scene = jsonScene.get("subScene");
        return Objects.isNull(scene) ? "" : scene.toString();
    }

    /**
     * Defaults to false when the property is not set, which turns token checking off.
     */
    @Value("${smartkit.token.enable:false}")
    public void setSupportSmartkitToken(boolean supportSmartkitToken) {
        isSupportSmartkitToken = supportSmartkitToken;
    }
}
