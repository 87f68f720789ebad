package com.huawei.fitframework.broker.client.proxy.support.invoker;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Optional;

/**
 * 规则容器，用于提供路由规则。
 *
 */
@Genericable
public interface RuleContainer {
    /**
     * 获取规则。
     *
     * @param genericableId 表示泛服务ID的 {@link String}。
     * @param args 表示路由所需信息的 {@link Object}{@code []}。
     * @return 表示规则的 {@link Optional}{@code <}{@link Rule}{@code >}。
     */
    Optional<Rule> getRule(String genericableId, Object[] args);

    /**
     * 规则工厂。
     *
     */
    @Genericable
    interface RuleFactory {
        /**
         * 创建规则。
         *
         * @param ruleId 表示规则ID的 {@link String}。
         * @param genericableId 表示泛服务ID的 {@link String}。
         * @param args 表示参数列表的 {@link Object}{@code []}。
         * @return 表示待创建的规则对象的 {@link Rule}。
         */
        Rule create(String ruleId, String genericableId, Object[] args);
    }

    /**
     * 表示条件。
     *
     */
    interface Rule {
        /**
         * 获取路由结果。
         *
         * @return 表示路由结果的 {@link String}。
         */
        String execute();
    }
}
