package com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity;

/**
 * 认证状态。工具侧只透传该类型，未使用任何取值，取值由后端定义
 */
public enum AuthStatus {
}
