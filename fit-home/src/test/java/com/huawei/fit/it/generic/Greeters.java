/*
 * Gives two Greet implementations and one Report implementation. formal uses a fixed phrase, and
 * casual prefixes the injected greeting to the name. report returns a file with the requested name
 * whose content is the UTF-8 bytes of the word report.
 */
package com.huawei.fit.it.generic;

import com.huawei.fit.broker.server.entity.FileDescriptor;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;

import java.nio.charset.StandardCharsets;

/**
 * 表示泛化调用集成测试插件中的服务实现。随意问候的问候语来自配置中心的 {@code it.greeting} 路径，没有时来自插件配置。
 */
@FitableSuite
public class Greeters {
    /**
     * casual reads this field on each call, so it shows whatever value injection left in it.
     */
    @Value(value = "${greeting}", configPath = "it.greeting")
    private String greeting;

    @Fitable(generic = Greet.class, id = "formal")
    public String formal(String name) {
        return "Good day, " + name;
    }

    @Fitable(generic = Greet.class, id = "casual")
    public String casual(String name) {
        return this.greeting + ", " + name;
    }

    @Fitable(generic = Report.class, id = "report")
    public FileDescriptor report(String fileName) {
        return FileDescriptor.builder()
                .fileName(fileName)
                .fileContent("report".getBytes(StandardCharsets.UTF_8))
                .build();
    }
}
