package com.huawei.fit.hakuna.kernel.broker.client;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fit.hakuna.kernel.broker.client.entity.GenericInvokeContext;
import com.huawei.fitframework.annotation.Genericable;

/**
 * 泛化调用：描述处理泛化文件下载请求的接口，该接口是对服务端下载文件接口的进一步抽象描述。
 * 该接口即代表泛化文件下载调用过程中的“泛化实现”。
 */
@Genericable(GenericDownload.GENERIC_ID)
@FunctionalInterface
public interface GenericDownload {
    /**
     * 泛化调用文件下载：泛化文件下载调用服务id
     */
    String GENERIC_ID = "d05956dc26134a278d46711e87dcecd1";

    /**
     * 泛化文件下载接口方法定义。
     *
     * @param context 代表要调用的泛化文件下载服务上下文。
     * @return 代表下载文件的文件描述器。
     */
    FileDescriptor process(GenericInvokeContext context);
}
