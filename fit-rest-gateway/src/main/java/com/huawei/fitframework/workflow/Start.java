package com.huawei.fitframework.workflow;

/**
 * {@link Node} 代表开始节点的数据类型。
 *
 */
public interface Start {
}
