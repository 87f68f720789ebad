package com.huawei.fitframework.workflow;

/**
 * 活动节点接口。
 *
 */
public interface Activity extends Node, UniConnectable {
}
