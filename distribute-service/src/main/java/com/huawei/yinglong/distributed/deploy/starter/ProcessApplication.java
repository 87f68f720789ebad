/*
 * Spring Boot configuration for the service. It enables scheduling and a Camunda process
 * application named distributedApplication, and it scans both package roots for components.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import org.camunda.bpm.client.backoff.BackoffStrategy;
import org.camunda.bpm.client.backoff.ExponentialErrorBackoffStrategy;
import org.camunda.bpm.spring.boot.starter.annotation.EnableProcessApplication;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 外部应用实现
 *
 */
@EnableScheduling
@EnableProcessApplication("distributedApplication")
@SpringBootApplication(scanBasePackages = {"com.huawei.yinglong", "com.huawei.fitframework"})
public class ProcessApplication {
    // Boots Spring directly and skips the port, lock and certificate steps that
    // DistributeServiceStart.main performs first.
    public static void main(String... args) {
        SpringApplication.run(ProcessApplication.class, args);
    }

    /**
     * 外部任务客户端只在取任务失败时退避，例如 Web 服务已停止时；长轮询取到的任务仍立即执行。
     *
     * @return 表示按连续失败次数退避的 {@link BackoffStrategy}。
     */
    @Bean
    public BackoffStrategy externalTaskBackoffStrategy() {
        // Built with the library's default exponential parameters.
        return new ExponentialErrorBackoffStrategy();
    }
}
