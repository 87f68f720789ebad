package com.huawei.fitframework.conf;

/**
 * 表示获取值的工具单元。
 *
 */
@FunctionalInterface
public interface ConfigUnit {
    /**
     * 表示配置项的分隔符。
     */
    char PATH_SEPARATOR = '.';

    /**
     * 通过键从配置项中获取值。
     *
     * @param key 表示键的 {@link String}。
     * @return 表示值的 {@link Object}。
     */
    Object get(String key);

    /**
     * 将两个配置单元合成一个配置单元。
     * <p>当两个单元中存在重复的键时，则取前面一个配置中的值。</p>
     *
     * @param config1 表示第一个配置单元的 {@link ConfigUnit}。
     * @param config2 表示第二个配置单元的 {@link ConfigUnit}。
     * @return 表示聚合后的配置单元的 {@link ConfigUnit}。
     */
    static ConfigUnit combine(ConfigUnit config1, ConfigUnit config2) {
        // Both null gives a unit that returns null for every key. One null returns the other
        // unchanged, not wrapped.
        if (config1 == null && config2 == null) {
            return (String key) -> null;
        } else if (config1 == null) {
            return config2;
        } else if (config2 == null) {
            return config1;
        } else {
            // config1 wins, and config2 is asked only when config1 returns null, so a key mapped
            // to null in config1 falls through.
            return (String key) -> {
                Object value = config1.get(key);
                if (value != null) {
                    return value;
                }
                return config2.get(key);
            };
        }
    }

    /**
     * 将多个配置单元合成一个配置单元。
     * <p>当多个配置单元中存在重复的键时，则取排在前面的配置中的值。</p>
     *
     * @param configs 表示待合并配置单元的 {@link ConfigUnit}{@code []}。
     * @return 表示聚合后的配置单元的 {@link ConfigUnit}。
     */
    static ConfigUnit combineConfigUnits(ConfigUnit... configs) {
        // Starting from an always-null unit means an empty array yields a unit returning null.
        // Null elements are skipped by combine, and earlier configs win over later ones.
        ConfigUnit config = (String key) -> null;
        for (ConfigUnit toCombine : configs) {
            config = ConfigUnit.combine(config, toCombine);
        }

        return config;
    }
}
