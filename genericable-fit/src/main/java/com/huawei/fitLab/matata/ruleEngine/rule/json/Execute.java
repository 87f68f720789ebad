package com.huawei.fitLab.matata.ruleEngine.rule.json;

import com.huawei.fitframework.annotation.Genericable;

/**
 * One abstract method, so a lambda can implement rule processing.
 */
@FunctionalInterface
@Genericable("f54d01848ca146d7aa450afe77027ddf")
public interface Execute {
    /**
     * Must stay identical to the id in the Genericable annotation above.
     */
    String GENERIC_ID = "f54d01848ca146d7aa450afe77027ddf";

    /**
     * process logic.
     *
     * @param jsonObject    source#input param
     * @param rule          rule
     * @param value         receiving data
     * @return              final data
     */
    String process(String jsonObject, String rule, String value);
}
