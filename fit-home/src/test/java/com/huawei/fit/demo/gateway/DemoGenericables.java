/*
 * Groups the demo genericable interfaces as nested interfaces, each with an ID constant used by
 * its own @Genericable annotation and a single process method. DemoFitables implements them. The
 * integration test packs this class with all its nested classes into a JAR in the shared
 * directory.
 */
package com.huawei.fit.demo.gateway;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fitframework.annotation.Genericable;

import java.util.Map;

/**
 * 集成测试中由网关映射的泛服务：测试插件 gateway-demo 提供其服务实现，映射文件把 HTTP 请求映射到它们。
 */
public final class DemoGenericables {
    /**
     * Private constructor, so the class serves only as a holder for the nested interfaces.
     */
    private DemoGenericables() {}

    /**
     * 回显从路径、查询、请求头、Cookie 和 JSON 请求体取得的参数。
     */
    @Genericable(Echo.ID)
    public interface Echo {
        String ID = "91ab87af438a4125a55f83b585b7469d";

        Map<String, Object> process(String id, String query, String header, String cookie, Map<String, Object> user);
    }

    /**
     * 接收 multipart 请求体中的文本和文件。
     */
    @Genericable(Upload.ID)
    public interface Upload {
        String ID = "9ee75794146c47d6a808ca13a1203614";

        Map<String, Object> process(String note, FileDescriptor file);
    }

    /**
     * 接收二进制请求体。
     */
    @Genericable(Binary.ID)
    public interface Binary {
        String ID = "e57675c2b3b64b379825719d0bdc758c";

        Map<String, Object> process(byte[] content);
    }

    /**
     * 按种类返回结果或抛出异常。
     */
    @Genericable(Judge.ID)
    public interface Judge {
        String ID = "0559e3e2941646aba91857cefba2e4ea";

        String process(String kind);
    }

    /**
     * 按文件名给出文件。
     */
    @Genericable(Files.ID)
    public interface Files {
        String ID = "76c4bec982834fef9df03a58ac7b4713";

        FileDescriptor process(String name);
    }

    /**
     * 返回被选中的服务实现的名字，有两个服务实现且都不是默认的。
     */
    @Genericable(Who.ID)
    public interface Who {
        String ID = "cfcfdd0899b140d8a69b3526fc0c16b2";

        String process();
    }
}
