package com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.Data;

/**
 * 修改BMC IP参数
 */
@Data
public class ModifyBmcIpParam {
}
