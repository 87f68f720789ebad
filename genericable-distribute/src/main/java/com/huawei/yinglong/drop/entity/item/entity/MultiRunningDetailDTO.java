package com.huawei.yinglong.drop.entity.item.entity;

import lombok.Data;

/**
 * 巡检项运行详情列表
 */
@Data
public class MultiRunningDetailDTO {
}
