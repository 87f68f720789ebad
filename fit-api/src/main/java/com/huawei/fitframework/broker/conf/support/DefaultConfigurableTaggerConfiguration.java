/*
 * Keeps the settings of one tagger inside a genericable parameter configuration: a fixed id plus a
 * tag and a rule id that can change. The parent reference lets the tagger remove itself, by id,
 * from the parameter configuration that holds it. Setters write under a private lock and return
 * this, and getters read volatile fields without locking.
 */
package com.huawei.fitframework.broker.conf.support;

import com.huawei.fitframework.broker.conf.ConfigurableGenericableParamConfiguration;
import com.huawei.fitframework.broker.conf.ConfigurableTaggerConfiguration;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.Validation;

/**
 * 表示 {@link ConfigurableTaggerConfiguration} 的默认实现。
 *
 */
public class DefaultConfigurableTaggerConfiguration implements ConfigurableTaggerConfiguration {
    private final ConfigurableGenericableParamConfiguration parent;
    private final String id;
    private volatile String tag;
    private volatile String rule;
    /**
     * Shared monitor for the tag and rule setters.
     */
    private final Object lock = new byte[0];

    /**
     * 使用所属范型参数的配置和标签生成器的标识初始化 {@link DefaultConfigurableTaggerConfiguration} 类的新实例。
     *
     * @param parent 表示所属范型参数的配置的 {@link ConfigurableGenericableParamConfiguration}。
     * @param id 表示标签生成器的标识的 {@link String}。
     * @throws IllegalArgumentException 当 {@code parent} 为 {@code null} 时。
     * @throws IllegalArgumentException 当 {@code id} 为 {@code null}、空字符串或仅包含空格时。
     */
    public DefaultConfigurableTaggerConfiguration(ConfigurableGenericableParamConfiguration parent, String id) {
        this.parent = Validation.notNull(parent, "The parent of a param configuration cannot be null.");
        // The id is fixed here and later used as the key for removal, so it must not be blank.
        this.id = Validation.notBlank(id, "The id of a tagger cannot be blank.");
        // Tag and rule start as empty strings rather than null.
        this.tag = "";
        this.rule = "";
    }

    @Override
    public ConfigurableTaggerConfiguration tag(String tag) {
        synchronized (this.lock) {
            this.tag = ObjectUtils.nullIf(tag, "");
        }
        return this;
    }

    @Override
    public ConfigurableTaggerConfiguration rule(String ruleId) {
        synchronized (this.lock) {
            this.rule = ObjectUtils.nullIf(ruleId, "");
        }
        return this;
    }

    @Override
    public void remove() {
        // Delegates removal to the parent using this tagger's id. This object keeps its own tag
        // and rule afterwards.
        this.parent.removeTagger(this.id());
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public String tag() {
        return this.tag;
    }

    @Override
    public String rule() {
        return this.rule;
    }
}
