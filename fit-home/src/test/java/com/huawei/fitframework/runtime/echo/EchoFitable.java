package com.huawei.fitframework.runtime.echo;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.exception.FitException;

/**
 * 为 {@link Echo} 提供实现，集成测试把它打包为只有一个运行时加载的插件。
 */
@FitableSuite
public class EchoFitable {
    /**
     * 回显文本。
     *
     * @param text 表示待回显的文本的 {@link String}。
     * @return 表示回显结果的 {@link String}。
     */
    @Fitable(generic = Echo.class, id = Echo.FITABLE_ID)
    public String echo(String text) {
        if (text.isEmpty()) {
            throw new FitException(Echo.EMPTY_TEXT, "Nothing to echo.");
        }
        return "echo: " + text;
    }
}
