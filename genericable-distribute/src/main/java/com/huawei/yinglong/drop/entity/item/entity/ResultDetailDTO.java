package com.huawei.yinglong.drop.entity.item.entity;

import lombok.Data;

/**
 * 巡检项结果详情
 */
@Data
public class ResultDetailDTO {
}
