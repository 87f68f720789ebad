/*
 * Static helpers that read a Camunda activity's Properties: its "type" entry and the map stored
 * under "extensionProperties". They decide whether an activity is shown and whether it is a
 * service task, and they read its estimated duration. An activity is shown if it is a subProcess,
 * serviceTask or multiInstanceBody, unless its "condition" extension property is present and not
 * the string "true". They also turn a start time in milliseconds into elapsed seconds.
 */
package com.huawei.yinglong.bpm.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.camunda.bpm.engine.impl.core.model.Properties;
import org.camunda.bpm.engine.impl.core.model.PropertyKey;

/**
 *
 * bpmn扩展属性工具类
 * 用于处理bpmn文件中的扩展属性解析
 *
 */
public class BpmnExtension {
    private static final String ESTIMATED_DURATION = "estimatedDuration";
    private static final String ACTIVITY_CONDITION = "condition";
    private static final List<String> DISPLAY_ACTIVITY_TYPES = Arrays.asList("subProcess", "serviceTask",
            "multiInstanceBody");
    private static final String SERVICE_TASK_TYPE = "serviceTask";

    /**
     * Check whether a node is a display node
     *
     * @param properties Properties
     * @return boolean is a display node
     */
    public static boolean isDisplayActivity(Properties properties) {
        Map<String, Object> extensionProperties = getActivityExtensionProperties(properties);
        String type = (String) getPropertyValue(properties, "type");
        if (!isDisplayActivity(type)) {
            return false;
        }

        if (extensionProperties != null && extensionProperties.get(ACTIVITY_CONDITION) != null) {
            // Only the exact string "true" passes; "TRUE" or a Boolean true object does not, since
            // equals compares against a String.
            return "true".equals(extensionProperties.get(ACTIVITY_CONDITION));
        }
        return true;
    }

    /**
     * Check whether a node is a serviceTask node
     *
     * @param properties Properties
     * @return boolean is a serviceTask node
     */
    public static boolean isServiceTaskActivity(Properties properties) {
        String type = (String) getPropertyValue(properties, "type");
        return Objects.equals(type, SERVICE_TASK_TYPE);
    }

    public static boolean isDisplayActivity(String activityType) {
        return DISPLAY_ACTIVITY_TYPES.contains(activityType);
    }

    /**
     * 获取扩展属性中的预估时长
     *
     * @param properties 节点属性
     * @return int 预估时长
     */
    public static int getEstimatedDuration(Properties properties) {
        Map<String, Object> extensionProperties = getActivityExtensionProperties(properties);
        if (extensionProperties != null && extensionProperties.get(ESTIMATED_DURATION) != null) {
            // The value must be a numeric string: a non-numeric one makes parseInt throw
            // NumberFormatException, and a non-String value fails the cast.
            return Integer.parseInt((String) extensionProperties.get(ESTIMATED_DURATION));
        }
        // Activities without the property count as 1.
        return 1;
    }

    public static Map<String, Object> getActivityExtensionProperties(Properties properties) {
        // Null when the activity has no extension properties; the callers in this class check for
        // that.
        return (Map<String, Object>) properties.get(new PropertyKey<>("extensionProperties"));
    }

    private static Object getPropertyValue(Properties properties, String key) {
        return properties.get(new PropertyKey<>(key));
    }

    /**
     * 计算时间
     *
     * @param startTime 开始时间
     * @return 时间间隔（秒）
     */
    public static long calDurationTime(Long startTime) {
        // Integer division truncates, so a start 5,900 ms ago gives 5. A null startTime throws on
        // unboxing.
        return (System.currentTimeMillis() - startTime) / 1000;
    }
}
