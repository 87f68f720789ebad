package com.huawei.fit.broker.support;

import static com.huawei.fitframework.core.common.util.Validation.notBlank;
import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.fit.broker.GenericProxyErrors;
import com.huawei.fit.broker.GenericProxyException;
import com.huawei.fit.broker.GenericableInvoker;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.Invoker;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.loadbalance.WorkerFilter;
import com.huawei.fitframework.broker.client.filter.route.AliasFilter;
import com.huawei.fitframework.broker.client.filter.route.PreferRuleFilter;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import lombok.extern.slf4j.Slf4j;

/**
 * 为泛服务调用器提供基础实现。
 *
 * @see GenericableInvoker
 */
@Slf4j
public abstract class AbstractGenericableInvoker implements GenericableInvoker {
    private final ProxyFactory proxyFactory;
    private final String genericableId;
    private RouterV2.Filter aliasFilter;
    private Invoker.Filter workerFilter;
    private final PreferRuleFilter defaultRouteFilter;

    /**
     * 创建泛服务调用器的新实例。
     *
     * @param proxyFactory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableId 表示泛服务唯一标识的 {@link String}。
     */
    public AbstractGenericableInvoker(ProxyFactory proxyFactory, String genericableId) {
        this.proxyFactory = notNull(proxyFactory, "The proxy factory of a genericable invoker cannot be null.");
        this.genericableId = notBlank(genericableId, "The id of genericable to invoke cannot be blank.");
        // Resolved once at construction and used by invoke whenever no alias has been set.
        this.defaultRouteFilter = this.proxyFactory.getBrokerClient().getProxy(PreferRuleFilter.class);
    }

    /**
     * 获取代理工厂。
     *
     * @return 表示代理工厂的 {@link ProxyFactory}。
     */
    protected final ProxyFactory getProxyFactory() {
        return this.proxyFactory;
    }

    /**
     * 获取泛服务唯一标识。
     *
     * @return 表示泛服务唯一标识的 {@link String}。
     */
    protected final String getGenericableId() {
        return this.genericableId;
    }

    @Override
    public GenericableInvoker setAlias(String alias) {
        // A later call replaces the earlier alias filter. Invoke reads this field only through nullIf,
        // so a null value falls back to defaultRouteFilter.
        this.aliasFilter = StringUtils.mapIfNotBlank(alias, (notBlankAlias) -> new AliasFilter(notBlankAlias));
        return this;
    }

    @Override
    public GenericableInvoker setWorker(String worker) {
        // A later call replaces the earlier filter. In invoke, a null value falls back to the
        // empty filter, so no worker restriction applies.
        this.workerFilter = StringUtils.mapIfNotBlank(worker, WorkerFilter::new);
        return this;
    }

    @Override
    public String invoke(String requestJson, InvokeContext context) {
        // The router chain is built before the arguments are parsed, but parsing finishes before
        // the remote invoke, so malformed JSON fails without sending any call.
        Object response = this.getRouter()
                .route(ObjectUtils.nullIf(this.aliasFilter, this.defaultRouteFilter))
                .filter(ObjectUtils.nullIf(this.workerFilter, Invoker.Filter.empty())).context(context).invoke(
                        this.parseArguments(requestJson));
        return this.emitResponse(response);
    }

    private Object[] parseArguments(String requestJson) {
        // The same mapper is passed to the subclass so that argument conversion uses its
        // configuration.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json;
        try {
            json = mapper.readTree(requestJson);
        } catch (JsonProcessingException e) {
            // The raw request is logged because the rethrown exception carries only the error
            // code, not the parse cause.
            log.error("The request is not a valid JSON string. [request={}]", requestJson);
            throw new GenericProxyException(GenericProxyErrors.ARGUMENTS_FORMAT_ERROR);
        }
        if (!json.isArray()) {
            throw new GenericProxyException(GenericProxyErrors.ARGUMENTS_FORMAT_ERROR);
        }
        return this.parseArguments(mapper, json);
    }

    /**
     * 获取泛服务调用路由器。
     *
     * @return 表示调用路由器的 {@link RouterV2}。
     */
    protected abstract RouterV2 getRouter();

    /**
     * 解析 JSON 格式的请求，获取调用参数。
     *
     * @param mapper 表示 JSON 节点解析器的 {@link ObjectMapper}。
     * @param requestJson 表示 JSON 格式的请求的 {@link JsonNode}。
     * @return 表示解析得到的调用参数的 {@link Object}{@code []}。
     */
    protected abstract Object[] parseArguments(ObjectMapper mapper, JsonNode requestJson);

    /**
     * 将调用结果转换为 JSON 格式的响应数据。
     *
     * @param response 表示调用结果的 {@link Object}。
     * @return 表示 JSON 格式的响应数据的 {@link String}。
     */
    protected abstract String emitResponse(Object response);
}
