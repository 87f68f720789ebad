package com.huawei.fitframework.debug.service;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.BundleIdentity;

/**
 * 获取解决方案的插件标识信息服务.
 */
@Genericable
public interface BundleService {
    /**
     * 根据 fitId 获取解决方案所安装的插件的标识信息.
     *
     * @param fitId fitId.
     * @return 标识信息.
     */
    BundleIdentity requireByFitId(String fitId);
}
