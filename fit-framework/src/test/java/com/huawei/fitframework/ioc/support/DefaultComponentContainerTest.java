/*
 * Drives a DefaultComponentContainer through its registry to check when and how components are
 * built. A singleton is built once by preloading, and a prototype is built on every get. Two
 * constructors that need each other fail with a CircularDependencyException at the bottom of the
 * cause chain. @Value placeholders are resolved from a map-backed config and converted to the
 * target type. setUp installs the configuration resolver before the component resolver, and the
 * static CREATED list records every constructor call in order.
 */
package com.huawei.fitframework.ioc.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.conf.exception.ConfigurationInjectionException;
import com.huawei.fitframework.conf.ioc.ConfigurationDependencyResolver;
import com.huawei.fitframework.conf.support.DefaultConfig;
import com.huawei.fitframework.conf.support.MapConfigUnit;
import com.huawei.fitframework.ioc.CircularDependencyException;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.IocException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 为 {@link DefaultComponentContainer} 的组件创建规则提供测试：单例与原型、循环依赖和 {@code @Value} 注入。
 */
class DefaultComponentContainerTest {
    /**
     * The static nested classes append their names here from their constructors, since they have
     * no reference to the test instance.
     */
    private static final List<String> CREATED = new ArrayList<>();

    /**
     * Built with a null argument; setUp adds the resolvers the tests rely on.
     */
    private final DefaultComponentContainer container = new DefaultComponentContainer(null);

    @BeforeEach
    void setUp() {
        // CREATED outlives each test instance, so without clearing it, entries from an earlier
        // test would break the list comparisons.
        CREATED.clear();
        // 与运行时相同：先配置解析器，再按组件解析；配置中心缺席时 @Value 字段只读本地配置。
        BrokerClient brokerClient = (BrokerClient) Proxy.newProxyInstance(BrokerClient.class.getClassLoader(),
                new Class<?>[] {BrokerClient.class}, (proxy, method, args) -> null);
        // The proxy's handler returns null for every method. The nested maps let the dotted paths
        // server.port and app.name reach 8080 and demo.
        DefaultConfig config = new DefaultConfig(new MapConfigUnit(Map.of("server", Map.of("port", "8080"),
                "app", Map.of("name", "demo"))));
        this.container.addDependencyResolver(new ConfigurationDependencyResolver(config, brokerClient));
        // The component resolver looks dependencies up in this same container, which is how A
        // finds B and B finds A.
        this.container.addDependencyResolver(new ComponentDependencyResolver(this.container));
    }

    @Test
    void shouldCreateSingletonOnceOnPreloadAndPrototypeOnEveryGet() {
        this.register("single", Single.class, "singleton");
        this.register("proto", Proto.class, "prototype");
        // Only the singleton is built here, so CREATED holds just single until proto is first
        // requested.
        this.container.getRegistry().preloadSingletons();
        assertEquals(List.of("single"), CREATED);
        // Two gets of single return the same object and add nothing to CREATED. Two gets of proto
        // return different objects and append proto twice, giving the final list of three.
        assertSame(this.container.get("single").get(), this.container.get("single").get());
        assertNotSame(this.container.get("proto").get(), this.container.get("proto").get());
        assertEquals(List.of("single", "proto", "proto"), CREATED);
    }

    @Test
    void shouldDetectCircularConstructorDependency() {
        this.register("a", A.class, "singleton");
        this.register("b", B.class, "singleton");
        // Building a needs a B, whose constructor needs the A still being built. The failure
        // reaches the caller wrapped, so the loop walks getCause down to the innermost throwable.
        IocException ex = assertThrows(IocException.class, () -> this.container.get("a"));
        Throwable cause = ex;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertInstanceOf(CircularDependencyException.class, cause);
    }

    @Test
    void shouldInjectConvertedValuesAndRejectMoreThanOnePlaceholder() {
        this.register("server", Server.class, "singleton");
        // port arrives through the constructor parameter, converted from the string 8080 to int,
        // while name is set on the field after construction.
        Server server = (Server) this.container.get("server").get();
        assertEquals(8080, server.port);
        assertEquals("demo", server.name);

        // Bad holds two placeholders in one @Value. The test expects get to fail with a
        // ConfigurationInjectionException as the direct cause.
        this.register("bad", Bad.class, "prototype");
        IocException ex = assertThrows(IocException.class, () -> this.container.get("bad"));
        assertInstanceOf(ConfigurationInjectionException.class, ex.getCause());
    }

    /**
     * Registers a component by name, class and stereotype, the string that selects singleton or
     * prototype creation in these tests.
     */
    private void register(String name, Class<?> clazz, String stereotype) {
        this.container.getRegistry().register(ComponentBrief.builder()
                .setComponentName(name)
                .setComponentClass(clazz)
                .setStereotype(stereotype)
                .build());
    }

    static class Single {
        Single() {
            CREATED.add("single");
        }
    }

    static class Proto {
        Proto() {
            CREATED.add("proto");
        }
    }

    /**
     * A and B each take the other in their only constructor, so neither can be built first.
     */
    static class A {
        A(B b) {}
    }

    static class B {
        B(A a) {}
    }

    /**
     * Combines constructor-parameter injection, which needs an int conversion, with field
     * injection of a string.
     */
    static class Server {
        private final int port;

        @Value("${app.name}")
        private String name;

        Server(@Value("${server.port}") int port) {
            this.port = port;
        }
    }

    static class Bad {
        @Value("${app.name}${server.port}")
        private String value;
    }
}
