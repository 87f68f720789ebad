/*
 * Maps the scene named in the jsonScene environment variable to a Chinese name, an English name
 * and an operation-log type, and logs that triple when the tool closes. getDiagnoseInfo tests the
 * variable against four scene-name constants by substring, in a fixed order, and the first match
 * wins. A missing variable or no match yields an empty map. closeTools writes one close entry
 * through the operation-log manager's OperaLogUtil and then clears its task. With an empty map it
 * only logs a warning and makes neither call.
 */
package com.huawei.yinglong.smartkit.frame.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 操作日志util
 *
 */
public class OperaLogUtil {
    private static final Logger log = LoggerFactory.getLogger(OperaLogUtil.class);
    /**
     * These three keys are the only ones getDiagnoseInfo puts into a map, and closeTools reads
     * them back by the same names.
     */
    private static final String DIAGNOSE_NAME_KEY = "diagnoseName";
    private static final String DIAGNOSE_NAME_EN_KEY = "diagnoseNameEn";
    private static final String DIAGNOSE_OPERA_TYPE_KEY = "diagnoseOperaType";

    /**
     * 关闭工具时记录操作日志
     */
    public static void closeTools() {
        // The map is rebuilt from the environment on each call; nothing is cached in this class.
        Map<String, String> diagnoseMap = getDiagnoseInfo();
        if (CollectionUtils.isEmpty(diagnoseMap)) {
            log.warn("close tools, not find diagnose map.");
            return;
        }
        // The name is fully qualified because this class shares the simple name OperaLogUtil with
        // the log manager's class. The operation name comes first, then type, Chinese name,
        // English name and an empty final argument.
        com.huawei.ism.tool.operalogmanager.util.OperaLogUtil.addOperaLog(Constants.CLOSE_OPERA_NAME,
                diagnoseMap.get(DIAGNOSE_OPERA_TYPE_KEY), diagnoseMap.get(DIAGNOSE_NAME_KEY),
                diagnoseMap.get(DIAGNOSE_NAME_EN_KEY), "");
        // Reached only after the close entry has been added, so the task is cleared after it is
        // logged.
        com.huawei.ism.tool.operalogmanager.util.OperaLogUtil.clearTask();
    }

    /**
     * 获取诊断信息map
     * @return map
     */
    public static Map<String, String> getDiagnoseInfo() {
        String jsonScene = System.getenv("jsonScene");
        Map<String, String> diagnoseMap;
        // isEmpty treats both an unset variable (null) and an empty value as missing.
        if (StringUtils.isEmpty(jsonScene)) {
            log.warn("not find jsonScene from env.");
            return Collections.emptyMap();
        }
        // This is a substring test, so a value holding a scene name anywhere, such as inside a
        // larger JSON text, matches. A value holding two scene names takes the earlier branch.
        if (jsonScene.contains(Constants.FUSIONSTORAGE_EXPANSION_SCENE_NAME)) {
            // Each branch builds an anonymous HashMap subclass whose initializer block puts
            // exactly the three keyed entries.
            diagnoseMap = new HashMap<String, String>() {
                {
                    put(DIAGNOSE_NAME_KEY, Constants.FUSIONSTORAGE_EXPANSION_NAME);
                    put(DIAGNOSE_NAME_EN_KEY, Constants.FUSIONSTORAGE_EXPANSION_NAME_EN);
                    put(DIAGNOSE_OPERA_TYPE_KEY, Constants.FUSIONSTORAGE_EXPANSION_OPERA_TYPE);
                }
            };
        } else if (jsonScene.contains(Constants.DISTRIBUTED_DEPLOY_SCENE_NAME)) {
            diagnoseMap = new HashMap<String, String>() {
                {
                    put(DIAGNOSE_NAME_KEY, Constants.DISTRIBUTED_DEPLOY_NAME);
                    put(DIAGNOSE_NAME_EN_KEY, Constants.DISTRIBUTED_DEPLOY_NAME_EN);
                    put(DIAGNOSE_OPERA_TYPE_KEY, Constants.DISTRIBUTED_DEPLOY_OPERA_TYPE);
                }
            };
        } else if (jsonScene.contains(Constants.VIRTUALIZATION_DEPLOYMENT_SCENE_NAME)) {
            diagnoseMap = new HashMap<String, String>() {
                {
                    put(DIAGNOSE_NAME_KEY, Constants.VIRTUALIZATION_DEPLOYMENT_NAME);
                    put(DIAGNOSE_NAME_EN_KEY, Constants.VIRTUALIZATION_DEPLOYMENT_NAME_EN);
                    put(DIAGNOSE_OPERA_TYPE_KEY, Constants.VIRTUALIZATION_DEPLOYMENT_OPERA_TYPE);
                }
            };
        } else if (jsonScene.contains(Constants.VIRTUALIZATION_INSPECTION_SCENE_NAME)) {
            diagnoseMap = new HashMap<String, String>() {
                {
                    put(DIAGNOSE_NAME_KEY, Constants.VIRTUALIZATION_INSPECTION_NAME);
                    put(DIAGNOSE_NAME_EN_KEY, Constants.VIRTUALIZATION_INSPECTION_NAME_EN);
                    put(DIAGNOSE_OPERA_TYPE_KEY, Constants.VIRTUALIZATION_INSPECTION_OPERA_TYPE);
                }
            };
        } else {
            // Collections.emptyMap is immutable, unlike the HashMaps above, so callers must not
            // put into the returned map.
            diagnoseMap = Collections.emptyMap();
        }
        return diagnoseMap;
    }

    /**
     * 常量
     */
    public class Constants {
        /**
         * Although Constants is a non-static inner class, it holds only static constants, so they
         * are read as Constants.X without any OperaLogUtil instance.
         */
        public static final String CLOSE_OPERA_NAME = "operalog.name.tool.close";
        /**
         * Each scene-name constant is matched as a substring of jsonScene and is paired with the
         * name and type constants below it.
         */
        public static final String FUSIONSTORAGE_EXPANSION_SCENE_NAME = "Fusionstorage Expansion Evaluation";
        public static final String DISTRIBUTED_DEPLOY_SCENE_NAME = "Distributed Deploy";
        public static final String VIRTUALIZATION_DEPLOYMENT_SCENE_NAME = "DCSDeploy";
        public static final String VIRTUALIZATION_INSPECTION_SCENE_NAME = "Datacenter Virtualization Solution Inspection";
        public static final String FUSIONSTORAGE_EXPANSION_NAME = "分布式扩容";
        public static final String FUSIONSTORAGE_EXPANSION_NAME_EN = "Fusionstorage Expansion";
        public static final String FUSIONSTORAGE_EXPANSION_OPERA_TYPE = "operalog.type.fusionstorageexpansion";
        public static final String DISTRIBUTED_DEPLOY_NAME = "分布式部署";
        public static final String DISTRIBUTED_DEPLOY_NAME_EN = "Distributed Deploy";
        public static final String DISTRIBUTED_DEPLOY_OPERA_TYPE = "operalog.type.distributeddeploy";
        public static final String VIRTUALIZATION_DEPLOYMENT_NAME = "数据中心虚拟化解决方案部署";
        public static final String VIRTUALIZATION_DEPLOYMENT_NAME_EN =
            "Datacenter Virtualization Solution Deployment";
        public static final String VIRTUALIZATION_DEPLOYMENT_OPERA_TYPE =
            "operalog.type.virtualizationdeployment";
        public static final String VIRTUALIZATION_INSPECTION_NAME = "虚拟化巡检";
        public static final String VIRTUALIZATION_INSPECTION_NAME_EN =
            "Datacenter Virtualization Solution Inspection";
        public static final String VIRTUALIZATION_INSPECTION_OPERA_TYPE =
            "operalog.type.virtualizationinspection";
    }
}
