package com.huawei.fitframework.debug.converter;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.debug.entity.InvokeCmd;

import java.util.Optional;

/**
 * InvokeCmd转换器
 */
@Genericable
public interface InvokeCmdConverter {

    /**
     * 转换命令
     *
     * @param cmd 命令字符串
     * @return 可选的命令
     */
    Optional<InvokeCmd.Invoke> convert(String cmd);
}
