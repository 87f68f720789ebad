package com.huawei.fitframework.workflow;

/**
 * {@link Node} 代表结束节点的数据类型。
 *
 */
public interface Stop {
}
