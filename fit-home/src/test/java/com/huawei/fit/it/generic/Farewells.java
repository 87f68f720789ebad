/*
 * Gives Farewell the bye implementation, which answers "Bye, " followed by the name, for example
 * "Bye, Ann".
 */
package com.huawei.fit.it.generic;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;

/**
 * 表示泛化调用集成测试中另一个运行时的插件中的服务实现。
 */
@FitableSuite
public class Farewells {
    @Fitable(generic = Farewell.class, id = "bye")
    public String bye(String name) {
        return "Bye, " + name;
    }
}
