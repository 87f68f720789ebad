package com.huawei.yinglong.river.upgrade.storage.distributed.fireware.entity;

import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 固件升级工具的输入参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpgradeToolParams {
    /**
     * 待升级的服务器
     */
    private List<Server> servers;

    /**
     * 升级类型
     */
    private String upgradeType;
}
