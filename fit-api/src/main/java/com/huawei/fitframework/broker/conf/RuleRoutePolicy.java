package com.huawei.fitframework.broker.conf;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * 表示服务中计算使用的服务实现的策略名称。
 *
 */
public enum RuleRoutePolicy {
    /**
     * 根据参数值计算。
     */
    PARAM('P'),

    /**
     * 根据标签计算。
     */
    TAG('T'),

    /**
     * 根据上下文计算。
     */
    CONTEXT('C'),
    /**
     * Codes must stay unique, because fromCode returns the first constant whose code matches.
     */
    ;

    private final char code;

    RuleRoutePolicy(char code) {
        this.code = code;
    }

    /**
     * 获取策略的简短代码。
     * <p>该代码作为策略的另一个名称。</p>
     *
     * @return 表示策略的简短代码的 {@code char}。
     */
    public char code() {
        return this.code;
    }

    /**
     * 根据简短代码获取指定策略。
     *
     * @param code 表示策略的简短代码的 {@code char}。
     * @return 表示策略的枚举值的 {@link Optional}{@code <}{@link RuleRoutePolicy}{@code >}。
     */
    public static Optional<RuleRoutePolicy> fromCode(char code) {
        // This is a linear search and codes are case-sensitive: 'P' gives PARAM, but 'p' gives
        // empty.
        EnumSet<RuleRoutePolicy> policies = EnumSet.allOf(RuleRoutePolicy.class);
        for (RuleRoutePolicy policy : policies) {
            if (policy.code() == code) {
                return Optional.of(policy);
            }
        }
        return Optional.empty();
    }

    /**
     * 根据简短代码字符串获取多种指定策略。
     * <p>无法识别的策略将被忽略。</p>
     *
     * @param codes 表示多种策略对应的简短代码字符串的 {@link CharSequence}。
     * @return 表示相应的策略枚举值的 {@link Collection}{@code <}{@link RuleRoutePolicy}{@code >}。
     */
    public static Collection<RuleRoutePolicy> fromCodes(CharSequence codes) {
        // Duplicates collapse and input order is not kept: "PTPX" yields {PARAM, TAG}, and X is
        // ignored. An empty sequence yields an empty set; a null one throws NullPointerException
        // at length().
        Set<RuleRoutePolicy> policies = new HashSet<>(codes.length());
        for (int i = 0; i < codes.length(); i++) {
            Optional<RuleRoutePolicy> policy = RuleRoutePolicy.fromCode(codes.charAt(i));
            policy.ifPresent(policies::add);
        }
        return policies;
    }
}
