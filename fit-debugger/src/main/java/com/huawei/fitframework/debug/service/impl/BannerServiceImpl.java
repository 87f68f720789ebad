/*
 * Reads the banner text from the banner.txt resource on this class's class loader and returns it
 * as one string.
 */
package com.huawei.fitframework.debug.service.impl;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.IoUtils;
import com.huawei.fitframework.debug.exception.FitDebugException;
import com.huawei.fitframework.debug.service.BannerService;

import java.io.IOException;
import java.io.InputStream;

import lombok.extern.slf4j.Slf4j;

/**
 * 描述：{@link BannerService} 接口实现类.
 */
@Fitable
@Slf4j
public class BannerServiceImpl implements BannerService {
    private static final String BANNER_TXT = "banner.txt";

    @Override
    public String loadBanner() {
        // Try-with-resources closes the stream, and an IOException from reading or closing is
        // logged and turned into the shared LOAD_BANNER_FILE_ERROR.
        try (InputStream in = BannerServiceImpl.class.getClassLoader().getResourceAsStream(BANNER_TXT)) {
            return IoUtils.read(in);
        } catch (IOException e) {
            log.error(e.getClass().getName(), e);
            throw FitDebugException.LOAD_BANNER_FILE_ERROR;
        }
    }
}
