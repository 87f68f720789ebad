/*
 * Lists each deployment scenario with the request types that belong to it, a feature id and a tool
 * name, and maps a type string back to its scenario.
 */
package com.huawei.yinglong.bpm.entity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 部署场景
 *
 */
public enum DeployScene {
    DCS_DEPLOY(Arrays.asList("virtualization-deploy", "component_integrate"), "004",
        "dcsDeploy"),
    A3000_DEPLOY(Collections.singletonList("a3000-deploy"), "005",
        "a3000Deploy"),
    DISTRIBUTE_DEPLOY(
        Arrays.asList("distribute-deploy-inspect", "distribute-expansion", "distribute-hardware-config",
            "distribute-lld-collect", "distribute-node-initial", "distribute-node-version-check",
            "distribute-system-installation", "distribute-upgrade", "storage-software-installation"),
        "003",
        "distributeDeploy");

    private final List<String> types;

    private final String featureId;

    private final String toolName;

    /**
     * Scans the constants in declaration order and returns the first whose type list contains the
     * given type, so a type listed under two scenarios would resolve to the earlier one; an
     * unknown or null type yields null. For example, "distribute-upgrade" resolves to
     * DISTRIBUTE_DEPLOY.
     */
    public static DeployScene transferDeployScene(String type) {
        return
            Arrays.stream(DeployScene.values()).filter(deployScene -> deployScene.getTypes().contains(type))
                .findFirst().orElse(null);
    }

    DeployScene(List<String> types, String featureId, String toolName) {
        this.types = types;
        this.featureId = featureId;
        this.toolName = toolName;
    }

    public List<String> getTypes() {
        return types;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getToolName() {
        return toolName;
    }
}
