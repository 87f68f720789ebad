/*
 * Rewrites the SSL settings loaded from classpath application.yaml before the Spring context
 * starts. It registers the Bouncy Castle provider, copies the yaml property source into a mutable
 * map, and overwrites the port, key store, alias, password, SSL switch and work directory. It then
 * swaps the copy back in under the same name. The certificate file and password come from
 * CertsUtil at start-up rather than from the yaml.
 */
package com.huawei.yinglong.smartkit.frame.config;

import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;
import com.huawei.yinglong.smartkit.frame.util.CertsUtil;

import java.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.logging.Log;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.boot.env.OriginTrackedMapPropertySource;
import org.springframework.boot.logging.DeferredLogFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;

/**
 * Ssl config
 *
 */
public class SslSupportConfig implements EnvironmentPostProcessor {
    private final Log log;

    /**
     * Spring Boot can pass a DeferredLogFactory to an environment post-processor; its log output
     * is held until the logging system is set up.
     */
    public SslSupportConfig(DeferredLogFactory deferredLogFactory) {
        log = deferredLogFactory.getLog(SslSupportConfig.class);
    }

    /**
     * <p>ssl only ready for bouncy castle cert</p>
     *
     * @param environment environment of application.
     * @param application the application.
     */
    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // Must match exactly the name Spring Boot gives the application.yaml source; if it
        // differs, the lookup fails and no SSL value is changed.
        String name = "Config resource 'class path resource [application.yaml]' via location 'optional:classpath:/'";
        log.info("init ssl config");
        // Needed for certificate
        Security.addProvider(new BouncyCastleProvider());

        MutablePropertySources propertySources = environment.getPropertySources();
        Map<String, Object> sourceMap = Optional.ofNullable(propertySources.get(name))
                .filter(OriginTrackedMapPropertySource.class::isInstance)
                .map(OriginTrackedMapPropertySource.class::cast)
                .map(PropertySource::getSource)
                .orElseGet(() -> {
                    log.error(String.format("get %s property source incorrect, can not replace ssl config.", name));
                    return Collections.emptyMap();
                });

        // The source map is copied first because the loaded property source is read-only.
        Map<String, Object> map = new HashMap<>(sourceMap);
        // replace changes only keys the yaml already has, so a setting missing from
        // application.yaml is not added here. The port is taken from the whole environment, so a
        // value set elsewhere ends up in this source too.
        map.replace("server.port", environment.getProperty("server.port"));
        map.replace("server.ssl.key-store", CertsUtil.getCertStoreFile());
        map.replace("server.ssl.key-alias", "SmartKitTools");
        map.replace("server.ssl.key-store-password", CertsUtil.getCertStorePass());
        map.replace("server.ssl.enabled", true);
        map.replace("work.dir", SystemEnvUtil.getDefaultUserDir());

        propertySources.replace(name, new OriginTrackedMapPropertySource(name, map));
    }
}
