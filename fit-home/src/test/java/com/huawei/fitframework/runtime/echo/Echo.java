package com.huawei.fitframework.runtime.echo;

import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示集成测试中只由一个运行时提供的泛服务：回显文本。
 */
@Genericable(Echo.GENERIC_ID)
public interface Echo {
    /** 泛服务的唯一标识。 */
    String GENERIC_ID = "c5d8ed286bfe432c9dac06b2d956c956";

    /** 服务实现的唯一标识。 */
    String FITABLE_ID = "ce19c4ff5053409daa6cfc7b0875439b";

    /** 文本为空时抛出的异常代码。 */
    int EMPTY_TEXT = 0x7f0e0001;

    /**
     * 回显文本。
     *
     * @param text 表示待回显的文本的 {@link String}。
     * @return 表示回显结果的 {@link String}。
     * @throws com.huawei.fitframework.exception.FitException 当 {@code text} 为空时。
     */
    String process(String text);
}
