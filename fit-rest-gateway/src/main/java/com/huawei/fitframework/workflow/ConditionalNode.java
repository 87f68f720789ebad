package com.huawei.fitframework.workflow;

/**
 * 条件节点接口。
 *
 */
public interface ConditionalNode extends Node, MultiConnectable {
}
