package com.huawei.fitframework.debug.service;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 描述：Banner 读取服务
 */
@Genericable
public interface BannerService {
    /**
     * Load the fit banner from banner.txt
     *
     * @return The content of fit banner.
     */
    String loadBanner();
}
