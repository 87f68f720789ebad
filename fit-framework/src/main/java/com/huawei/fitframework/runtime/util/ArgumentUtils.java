/*
 * Turns startup arguments of the form key=value into an Arguments object. Tokens that do not split
 * into exactly one key and one value are ignored. Five known keys are copied into dedicated
 * properties, with the two directory keys split on commas into lists. The full key/value map is
 * also kept. A null or empty array yields an Arguments with nothing set.
 */
package com.huawei.fitframework.runtime.util;

import com.huawei.fitframework.core.common.util.ArrayUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.runtime.Arguments;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 为运行时层提供参数使用的工具类。
 */
public class ArgumentUtils {
    private static final String KEY_STARTUP_CONFIG_PATH = "startup.config.path";
    private static final String KEY_FRAMEWORK_DIRECTORY = "framework.directory";
    private static final String KEY_FRAMEWORK_LOG_CONFIG_PATH = "framework.log.config-file";
    private static final String KEY_EXTENSION_DIRECTORIES = "extension.directories";
    private static final String KEY_PLUGIN_DIRECTORIES = "plugin.directories";

    private static final String SEPARATOR_KEY_VALUE = "=";
    private static final char SEPARATOR_VALUE = ',';

    private ArgumentUtils() {
    }

    /**
     * 将参数解析为 {@link Arguments} 对象。
     *
     * @param args 表示待解析的参数的 {@link String}{@code []}。
     * @return 返回表示结果的 {@link Arguments}。
     */
    public static Arguments resolve(String[] args) {
        if (ArrayUtils.isEmpty(args)) {
            return Arguments.builder().build();
        }
        return createArguments(args);
    }

    private static Arguments createArguments(String[] args) {
        // Example: "plugin.directories= a, b" maps to key "plugin.directories" with value "a, b".
        // "a=b=c" splits into three parts and is dropped. "k=" splits into one part, because
        // trailing empty parts are removed, and is dropped too. Keys are not trimmed, and a
        // repeated key makes toMap throw IllegalStateException.
        Map<String, String> argsMap = Stream.of(args)
                .filter(StringUtils::isNotBlank)
                .filter(arg -> arg.contains(SEPARATOR_KEY_VALUE))
                .map(arg -> arg.split(SEPARATOR_KEY_VALUE))
                .filter(argSplits -> argSplits.length == 2)
                .collect(Collectors.toMap(argSplits -> argSplits[0],
                        argSplits -> StringUtils.trim(argSplits[1])));
        // An absent key gives null for the single-value properties and an empty list for the
        // directory properties.
        return Arguments.builder()
                .frameworkDirectory(argsMap.get(KEY_FRAMEWORK_DIRECTORY))
                .extensionDirectories(splitValue(argsMap.get(KEY_EXTENSION_DIRECTORIES)))
                .pluginDirectories(splitValue(argsMap.get(KEY_PLUGIN_DIRECTORIES)))
                .startupConfigPath(argsMap.get(KEY_STARTUP_CONFIG_PATH))
                .logConfigFile(argsMap.get(KEY_FRAMEWORK_LOG_CONFIG_PATH))
                .keyValues(argsMap)
                .build();
    }

    /**
     * Blank input gives an empty list; otherwise parts are split on commas, blank parts are
     * dropped and the rest are trimmed, so " a, ,b" gives ["a", "b"].
     */
    private static Collection<String> splitValue(String value) {
        if (StringUtils.isBlank(value)) {
            return Collections.emptyList();
        }
        return StringUtils.splitToList(value, SEPARATOR_VALUE)
                .stream()
                .filter(StringUtils::isNotBlank)
                .map(String::trim)
                .collect(Collectors.toList());
    }
}
