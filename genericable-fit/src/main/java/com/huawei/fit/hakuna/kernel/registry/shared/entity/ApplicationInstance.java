/*
 * Carries one application with its worker list and integer format codes as a mutable Lombok data
 * object, created either empty or through the builder, since the all-arguments constructor is
 * private.
 */
package com.huawei.fit.hakuna.kernel.registry.shared.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 应用实例，包含应用及其进程和支持的序列化格式。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ApplicationInstance {
    /**
     * workers
     */
    private List<Worker> workers;

    /**
     * application
     */
    private Application application;

    /**
     * formats
     */
    private List<Integer> formats;

    /**
     * Each call returns a new builder; fields left unset stay null in the built instance.
     */
    public static ApplicationInstance.ApplicationInstanceBuilder builder() {
        return new ApplicationInstance.ApplicationInstanceBuilder();
    }
}
