package com.huawei.fit.it.generic;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 表示泛化调用集成测试中生成文件的泛服务，随共享目录中的测试泛服务包加载。
 */
@Genericable("7b1e5d2f3c4a4b6c9d0e1f2a3b4c5d6e")
public interface Report {
    /**
     * 生成文件。
     *
     * @param fileName 表示文件名的 {@link String}。
     * @return 表示文件的 {@link FileDescriptor}。
     */
    FileDescriptor process(String fileName);
}
