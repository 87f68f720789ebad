/*
 * Holds a component's name, class and stereotype in final fields, and provides a builder that
 * gathers the same three values and passes them to the constructor.
 */
package com.huawei.fitframework.ioc.support;

import com.huawei.fitframework.ioc.ComponentBrief;

import lombok.Getter;

/**
 * 为 {@link ComponentBrief} 提供默认实现。
 */
public class DefaultComponentBrief implements ComponentBrief {
    @Getter
    private final String componentName;

    @Getter
    private final Class<?> componentClass;

    @Getter
    private final String stereotype;

    /**
     * No value is checked, so any of the three may be null.
     */
    public DefaultComponentBrief(String componentName, Class<?> componentClass, String stereotype) {
        this.componentName = componentName;
        this.componentClass = componentClass;
        this.stereotype = stereotype;
    }

    @Override
    public String toString() {
        // Uses the shared ComponentBrief formatting and gives null when that yields an empty
        // Optional.
        return ComponentBrief.toString(this).orElse(null);
    }

    /**
     * 表示 {@link DefaultComponentBrief} 的构建器。
     */
    public static class Builder implements ComponentBrief.Builder {
        /**
         * Builder fields start as null, so an unset value becomes null in the built brief; each
         * build call makes a new brief from the current values.
         */
        private String componentName;

        private Class<?> componentClass;

        private String stereotype;

        @Override
        public ComponentBrief.Builder setComponentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        @Override
        public ComponentBrief.Builder setComponentClass(Class<?> componentClass) {
            this.componentClass = componentClass;
            return this;
        }

        /**
         * The value kept here becomes the stereotype of the built brief.
         */
        @Override
        public ComponentBrief.Builder setStereotype(String stereotype) {
            this.stereotype = stereotype;
            return this;
        }

        @Override
        public ComponentBrief build() {
            return new DefaultComponentBrief(this.componentName, this.componentClass, this.stereotype);
        }
    }
}
