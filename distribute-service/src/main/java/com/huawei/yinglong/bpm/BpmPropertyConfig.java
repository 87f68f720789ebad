/*
 * Binds properties prefixed with bpm onto this bean, reading conf/bpm.properties under the
 * work.dir directory; if that file is missing it is ignored and field defaults stand.
 */
package com.huawei.yinglong.bpm;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ConfigurationProperties(prefix = "bpm")
@PropertySource(value = "file:${work.dir}/conf/bpm.properties", ignoreResourceNotFound = true)
public class BpmPropertyConfig {
    // Maximum work task concurrency
    private int maxTaskNum = 100;

    public int getMaxTaskNum() {
        return maxTaskNum;
    }

    public void setMaxTaskNum(int maxTaskNum) {
        this.maxTaskNum = maxTaskNum;
    }
}
