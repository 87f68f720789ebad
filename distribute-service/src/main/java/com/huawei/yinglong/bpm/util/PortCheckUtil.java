/*
 * Checks whether a local TCP port can be bound and reads single keys from the classpath
 * application.yaml, which is parsed again on each call.
 */
package com.huawei.yinglong.bpm.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * 端口检查工具类
 *
 */
public class PortCheckUtil {
    private static final Logger log = LoggerFactory.getLogger(PortCheckUtil.class);

    private static final String DEFAULT_LOCAL_ADDRESS = "127.0.0.1";

    private static final String APPLICATION_YAML = "application.yaml";

    /**
     * 判断端口是否可用
     *
     * @param port 端口
     * @return 是否可用
     */
    public static boolean isPortAvailable(int port) {
        // The socket is closed on leaving the try, releasing the port, so true only means the port
        // was free at that moment.
        try (var socket = new Socket()) {
            socket.bind(new InetSocketAddress(DEFAULT_LOCAL_ADDRESS, port));
            return true;
        } catch (IOException ignored) {
            log.error("Server port {} has been used", port);
            return false;
        }
    }

    /**
     * 解析application.yaml配置文件
     *
     * @param key 配置key
     * @return 配置value
     */
    public static String getYamlPropertyValue(String key) {
        Resource resource = new ClassPathResource(APPLICATION_YAML);
        YamlPropertiesFactoryBean factoryBean = new YamlPropertiesFactoryBean();
        factoryBean.setResources(resource);
        Properties properties = factoryBean.getObject();
        // A null result gives an empty string, but a key absent from the parsed file returns null;
        // nested YAML keys are looked up in dotted form such as server.port.
        if (properties == null) {
            return "";
        }
        return properties.getProperty(key);
    }
}
