package com.huawei.yinglong.distributed.deploy.starter;

import org.camunda.bpm.spring.boot.starter.annotation.EnableProcessApplication;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 外部应用实现
 *
 */
@EnableScheduling
@EnableProcessApplication("distributedApplication")
@SpringBootApplication(scanBasePackages = {"com.huawei.yinglong", "com.huawei.fitframework"})
public class ProcessApplication {
    public static void main(String... args) {
        SpringApplication.run(ProcessApplication.class, args);
    }
}
