/*
 * Picks a deployment scene from the jsonScene environment variable and derives every
 * scene-dependent value from it: the route argument for the browser, the Camunda process keys to
 * check and the system properties set at startup. parseScene reads the variable again on each call
 * instead of caching it. Unknown or absent scenes fall back to expansion.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 根据不同场景选择不同的流程
 *
 */
public class RouteSelector {
    private static final String ROUTE_PARAM_PREFIX = "route=";

    /**
     * 获取参数
     *
     * @return 参数
     */
    public static String getRouteParam4Electron() {
        // For the deploy scene this gives route=deploy. When jsonScene is unset it gives
        // route=expansion.
        return ROUTE_PARAM_PREFIX + parseScene().getRouteName();
    }

    /**
     * 根据场景获取流程
     *
     * @return camundaTasks 流程
     */
    public static List<String> getCamundaTasks() {
        return parseScene().getCamundaTasks();
    }

    /**
     * 获取所有的场景流程
     *
     * @return allCamundaTasks
     */
    public static List<String> getAllCamundaTasks() {
        // Joins both scenes' lists in enum order, 3 expansion keys and then 7 deploy keys.
        // distribute-node-initial therefore appears twice among the 10 entries.
        return Arrays.stream(DistributedScene.values()).flatMap(scene -> scene.getCamundaTasks().stream())
            .collect(Collectors.toList());
    }

    /**
     * 初始化参数
     */
    public static void initEnvByScene() {
        // parseScene only yields EXPANSION or DEPLOY, so exactly one of the two initialisers below
        // sets the properties. Both set the same values.
        DistributedScene scene = parseScene();
        initEnvInExpansion(scene);

        initEnvInDeploy(scene);
    }

    private static void initEnvInDeploy(DistributedScene scene) {
        if (DistributedScene.DEPLOY != scene) {
            return;
        }

        System.setProperty("framework.scene", "yinglong");
        System.setProperty("tool.standalone.start", "true");
    }

    private static void initEnvInExpansion(DistributedScene scene) {
        if (DistributedScene.EXPANSION != scene) {
            return;
        }

        System.setProperty("framework.scene", "yinglong");
        System.setProperty("tool.standalone.start", "true");
    }

    private static DistributedScene parseScene() {
        return DistributedScene.getRouteByScene(System.getenv("jsonScene"));
    }

    private enum DistributedScene {
        /**
         * 分布式扩容
         */
        EXPANSION(
            "expansion", "Fusionstorage Expansion Evaluation",
            Arrays.asList("distribute-expansion", "distribute-lld-collect", "distribute-node-initial")),
        /**
         * 分布式部署
         */
        DEPLOY(
            "deploy",
            "Distributed Deploy,OceanProtect Deploy,HPDADeploy_genesequencing,HPDADeploy_edueesearch,"
                + "HPDADeploy_edueesearch110,HPDADeploy_genesequencing110,RECOVERYDeploy_disasterrecovery",
            Arrays.asList(
                "distribute-deploy-inspect", "distribute-node-initial", "distribute-hardware-config",
                "distribute-node-version-check", "distribute-upgrade", "distribute-system-installation",
                "storage-software-installation"));

        /**
         * routeName goes into the browser's route parameter. sceneNames is a comma-separated list
         * of substrings to look for in jsonScene. camundaTasks holds the process keys of the
         * scene.
         */
        private final String routeName;
        private final String sceneNames;
        private final List<String> camundaTasks;

        /**
         * 根据场景名称选择路由，未匹配时默认为扩容场景
         *
         * @param jsonScene 场景
         * @return DistributedScene 枚举
         */
        public static DistributedScene getRouteByScene(String jsonScene) {
            // This check is needed because binding jsonScene::contains on a null reference throws
            // NullPointerException.
            if (jsonScene == null) {
                return EXPANSION;
            }
            // Matches by substring, checking scenes in enum order, so EXPANSION wins if both
            // scenes match. For example, a value containing HPDADeploy_edueesearch110 selects
            // DEPLOY, and a value containing none of the names selects EXPANSION.
            return Arrays.stream(DistributedScene.values()).filter(
                    scene -> Arrays.stream(scene.sceneNames.split(",")).anyMatch(jsonScene::contains)).findFirst()
                .orElse(EXPANSION);
        }

        DistributedScene(String routeName, String sceneNames, List<String> camundaTasks) {
            this.routeName = routeName;
            this.sceneNames = sceneNames;
            this.camundaTasks = camundaTasks;
        }

        public String getRouteName() {
            return routeName;
        }

        public String getSceneNames() {
            return sceneNames;
        }

        public List<String> getCamundaTasks() {
            return camundaTasks;
        }
    }
}
