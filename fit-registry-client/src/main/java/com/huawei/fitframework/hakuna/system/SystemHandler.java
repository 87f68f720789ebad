package com.huawei.fitframework.hakuna.system;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 系统服务。
 */
@Genericable
public interface SystemHandler {
    /**
     * 退出系统。
     *
     * @return 返回退出系统是否成功。
     */
    boolean exit();
}
