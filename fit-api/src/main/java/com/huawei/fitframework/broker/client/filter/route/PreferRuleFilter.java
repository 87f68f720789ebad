package com.huawei.fitframework.broker.client.filter.route;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.client.RouterV2;

/**
 * 表示按优先规则选择服务实现的过滤器：有路由规则时按规则选择，否则选择默认的服务实现。
 */
@Genericable
public interface PreferRuleFilter extends RouterV2.Filter {}
