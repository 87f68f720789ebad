/*
 * 替代说明：本文件替代外部的规则引擎服务（泛服务 Execute，f54d01848ca146d7aa450afe77027ddf），该服务不在本工程中；
 * 这里只持有配置的规则，按规则从给定的 JSON 参数中取值，并映射为服务实现的标识。
 */

package com.huawei.fit.stub.rule;

import com.huawei.fitLab.matata.ruleEngine.rule.json.Execute;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.serialization.JsonSerializer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 表示规则引擎的替身。
 * <p>规则配置在 {@code rule-engine.rules.<规则标识>} 下：{@code key} 为参数中取值的路径，例如 {@code P.arg0}、
 * {@code T.arg0} 或 {@code C.zone}；{@code fitables} 为取到的值（按文本）到服务实现标识的映射。取到列表时，使用第一个有映射的元素。</p>
 */
@FitableSuite
public class RuleEngine {
    private final Map<String, Object> rules;
    private final JsonSerializer serializer;

    /**
     * 使用配置的规则和 JSON 序列化器初始化 {@link RuleEngine}。
     *
     * @param rules 表示规则标识到规则的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     * @param serializer 表示 JSON 序列化器的 {@link JsonSerializer}。
     */
    public RuleEngine(@Value("${rule-engine.rules}") Map<String, Object> rules, JsonSerializer serializer) {
        this.rules = ObjectUtils.nullIf(rules, Collections.emptyMap());
        this.serializer = serializer;
    }

    /**
     * 执行规则，得到服务实现的标识。替身不区分环境。
     *
     * @param environment 表示环境的 {@link String}。
     * @param ruleId 表示规则标识的 {@link String}。
     * @param jsonParam 表示规则参数的 JSON 文本的 {@link String}。
     * @return 表示服务实现标识的 {@link String}；规则不存在或取到的值没有映射时为 {@code null}。
     */
    @Fitable(generic = Execute.class, id = "46a78112a7a24c089d7a45d7ce7e19fd")
    public String execute(String environment, String ruleId, String jsonParam) {
        Map<String, Object> rule = ObjectUtils.cast(this.rules.get(ruleId));
        if (rule == null) {
            return null;
        }
        Object value = this.serializer.deserialize2Map(jsonParam);
        for (String path : StringUtils.split(ObjectUtils.cast(rule.get("key")), '.')) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(path) : null;
        }
        Map<String, Object> fitables = ObjectUtils.cast(rule.get("fitables"));
        List<?> candidates = value instanceof List ? (List<?>) value : Collections.singletonList(value);
        return candidates.stream()
                .map(candidate -> fitables.get(String.valueOf(candidate)))
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .findFirst()
                .orElse(null);
    }
}
