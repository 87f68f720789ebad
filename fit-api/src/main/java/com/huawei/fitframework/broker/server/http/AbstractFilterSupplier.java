package com.huawei.fitframework.broker.server.http;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * 为 {@link FitFilterSupplier} 提供默认实现，子类只需提供过滤器。
 * <p>过滤器匹配所有请求，其顺序取自子类上的 {@link FilterOrder}，未标注时为 {@code 0}。</p>
 */
public abstract class AbstractFilterSupplier implements FitFilterSupplier {
    private static final String ALL_URL_PATTERN = "/*";

    @Override
    public String filterName() {
        return this.getClass().getName();
    }

    @Override
    public String filterClassName() {
        // This calls filter() on every request for the class name, so filter() must be callable at
        // this point.
        return this.filter().getClass().getName();
    }

    @Override
    public Map<String, String> parameters() {
        return Collections.emptyMap();
    }

    @Override
    public Charset charset() {
        return StandardCharsets.UTF_8;
    }

    @Override
    public Collection<String> urlPattern() {
        return Collections.singletonList(ALL_URL_PATTERN);
    }

    @Override
    public int getOrder() {
        // FilterOrder is not @Inherited, so only an annotation on the concrete class counts. With
        // none, the order is 0.
        return Optional.ofNullable(this.getClass().getAnnotation(FilterOrder.class)).map(FilterOrder::value).orElse(0);
    }
}
