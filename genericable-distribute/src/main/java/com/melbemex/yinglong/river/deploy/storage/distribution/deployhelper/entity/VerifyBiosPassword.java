package com.melbemex.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;

/**
 * BIOS口令校验服务。
 *
 */

@Genericable(VerifyBiosPassword.GENERIC_ID)
@FunctionalInterface
public interface VerifyBiosPassword {
    // 泛化服务的标识 id。
    String GENERIC_ID = "8782d68371719ba3bea20ba8d93fa2e0";
    /**
     * 校验BIOS口令。
     *
     * @param param 请求参数。
     * @return 校验结果。
     */
    Response<String> process(BiosPassword param);
}
