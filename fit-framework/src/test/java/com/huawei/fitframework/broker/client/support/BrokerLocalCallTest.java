/*
 * Builds one in-process container wired the way the runtime wires it: config, proxy factory,
 * broker client, rule and prefer filters, and dependency resolvers. It then registers stub and
 * test fitables. The tests call genericables through proxies obtained by default, alias, fitable
 * id, rule routing and injection. The container and client are static and created once for all
 * tests. `FlakyFitable.FAILURES` is static too, so each test that uses it sets it first.
 */
package com.huawei.fitframework.broker.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fit.hakuna.system.context.worldwide.GetRouteContext;
import com.huawei.fit.hakuna.system.context.worldwide.PutRouteContext;
import com.huawei.fit.stub.rule.RuleEngine;
import com.huawei.fit.stub.rule.TagCenter;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Genericable;
import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.exception.RoutingException;
import com.huawei.fitframework.broker.client.ioc.FitableComponentResolver;
import com.huawei.fitframework.broker.client.ioc.FitableDependencyResolver;
import com.huawei.fitframework.broker.client.proxy.support.DefaultProxyFactory;
import com.huawei.fitframework.broker.client.proxy.support.invoker.support.DefaultRuleContainer;
import com.huawei.fitframework.broker.client.support.route.DefaultPreferFilter;
import com.huawei.fitframework.broker.client.support.route.DefaultRuleFilter;
import com.huawei.fitframework.broker.conf.BrokerConfigurationConfigurator;
import com.huawei.fitframework.broker.conf.ConfigurationReader;
import com.huawei.fitframework.broker.conf.ConfigureMode;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.conf.ioc.ConfigurationDependencyResolver;
import com.huawei.fitframework.conf.support.DefaultConfig;
import com.huawei.fitframework.conf.support.MapConfigUnit;
import com.huawei.fitframework.exception.RetryableException;
import com.huawei.fitframework.ioc.ComponentBrief;
import com.huawei.fitframework.ioc.ComponentContainer;
import com.huawei.fitframework.ioc.support.ComponentDependencyResolver;
import com.huawei.fitframework.ioc.support.DefaultComponentContainer;
import com.huawei.fitframework.runtime.SystemDirectories;
import com.huawei.fitframework.sdk.context.FitGlobalContext;
import com.huawei.fitframework.sdk.context.FitLocalContext;
import com.huawei.fitframework.serialization.json.jackson.JacksonSerializer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * 为同一进程内经代理调用泛服务提供测试。容器、代理工厂和解析器按 DefaultFitRuntime 的方式组装，Broker 配置来自框架配置目录和
 * 类路径上的 fit.properties（含框架自身的配置），规则路由经规则引擎和标签中心的替身。
 */
class BrokerLocalCallTest {
    private static ComponentContainer container;
    private static BrokerClient client;

    @BeforeAll
    static void start() throws Exception {
        SystemDirectories.initialize(Paths.get(BrokerLocalCallTest.class.getResource("/broker-home").toURI())
                .toString(), null, null);
        // Rule "greet-rule" maps tag "friend" to fitable "casual", and tagger "friends" gives
        // "Bob" that tag. The routing test therefore expects Bob to get casual and Ann, who is
        // untagged, to fail.
        Config config = new DefaultConfig(new MapConfigUnit(Map.of("worker.environment", "local",
                "worker.built-in-environments", "local",
                "matata.rule-center.default-environment", "local",
                "rule-engine.rules",
                Map.of("greet-rule", Map.of("key", "T.arg0", "fitables", Map.of("friend", "casual"))),
                "tag-center.taggers", Map.of("friends", Map.of("Bob", "friend")))));
        // Config, factory and client are registered before the resolvers that depend on them are
        // added. Both filters are built on the same client.
        container = new DefaultComponentContainer(null);
        DefaultProxyFactory factory = new DefaultProxyFactory(container, config);
        client = factory.getBrokerClient();
        container.getRegistry().register(config);
        container.getRegistry().register(factory);
        container.getRegistry().register(client);
        container.getRegistry().register(factory.getConfigurationLoader());
        container.getRegistry().register(new DefaultRuleFilter(client));
        container.getRegistry().register(new DefaultPreferFilter(client));
        container.addDependencyResolver(new ConfigurationDependencyResolver(config, client));
        container.addDependencyResolver(new FitableDependencyResolver(client));
        container.addDependencyResolver(new ComponentDependencyResolver(container));
        // Broker configuration from the classpath fit.properties is appended to what the loader
        // already holds.
        factory.getConfigurationLoader()
                .configure(BrokerConfigurationConfigurator.embedded(BrokerLocalCallTest.class.getClassLoader(),
                        "fit.properties",
                        ConfigurationReader.properties()), ConfigureMode.APPEND);
        // Each class is resolved into component registrations, including the rule engine and tag
        // center stubs used by the rule filter.
        Stream.of(FitGlobalContext.class, FitLocalContext.class, JacksonSerializer.class, DefaultRuleContainer.class,
                        DefaultRuleContainer.DefaultRuleFactory.class, RuleEngine.class, TagCenter.class, Greeters.class,
                        FlakyFitable.class)
                .forEach(fitable -> new FitableComponentResolver().resolve(fitable,
                        container.getRegistry()::register));
        // `Caller` is registered as a singleton, so every `require` returns the same instance,
        // with its `@Fit` fields injected.
        container.getRegistry()
                .register(ComponentBrief.builder()
                        .setComponentName("caller")
                        .setComponentClass(Caller.class)
                        .setStereotype("singleton")
                        .build());
    }

    @Test
    void shouldCallFitableChosenByDefaultAliasOrFitableId() {
        // The assertions expect the default and fitable id "formal" to reach formal, and alias
        // "friendly" to reach casual.
        assertEquals("Good day, Ann", client.getProxyByDefault(Greet.class).process("Ann"));
        assertEquals("Hi, Ann", client.getProxyByAlias(Greet.class, "friendly").process("Ann"));
        assertEquals("Good day, Ann", client.getProxyByFitableId(Greet.class, "formal").process("Ann"));
    }

    @Test
    void shouldRouteByRuleOnTagsOfParameter() {
        // Unlike the default proxy above, the injected proxy routes by rule, so Ann fails instead
        // of falling back to formal.
        Greet greet = container.require(Caller.class).greet;
        assertEquals("Hi, Bob", greet.process("Bob"));
        assertThrows(RoutingException.class, () -> greet.process("Ann"));
    }

    @Test
    void shouldFailWhenNoFitableMatches() {
        // `getProxy` returns null for a genericable with no fitable, while the injected field
        // holds a proxy that throws only when called.
        assertNull(client.getProxy(Unserved.class));
        assertThrows(FitableNotFoundException.class, () -> container.require(Caller.class).unserved.process());
        assertThrows(FitableNotFoundException.class,
                () -> client.getProxyByAlias(Greet.class, "nobody").process("Ann"));
    }

    @Test
    void shouldRetryRetryableExceptionAsOftenAsContextSays() {
        // With 2 failures and `retry = 2`, the counter goes 2→1 (throw), 1→0 (throw), 0→-1
        // ("done"), so three attempts succeed.
        FlakyFitable.FAILURES.set(2);
        assertEquals("done", container.require(Caller.class).flaky.process());
        FlakyFitable.FAILURES.set(2);
        // With `retry(1)`, the counter goes 2→1 and 1→0 and both attempts throw. A count of 0
        // afterwards proves that exactly two attempts ran.
        Flaky flaky = client.getProxy(Flaky.class, InvokeContext.builder().retry(1).build());
        assertThrows(RetryableException.class, flaky::process);
        assertEquals(0, FlakyFitable.FAILURES.get());
    }

    @Test
    void shouldReadRouteContextBackThroughAnotherGenericable() {
        // A value stored by one genericable is read back by another.
        assertTrue(client.getProxy(PutRouteContext.class).process("zone", "blue"));
        assertEquals("blue", client.getProxy(GetRouteContext.class).process("zone"));
    }

    @Genericable("5b1e2c7d9a3f4e6b8c0d1f2a3b4c5d6e")
    public interface Greet {
        String process(String name);
    }

    @Genericable("9c8b7a6f5e4d4c3b2a1f0e9d8c7b6a5f")
    public interface Flaky {
        String process();
    }

    @Genericable("0f1e2d3c4b5a4968877665544332211a")
    public interface Unserved {
        String process();
    }

    @FitableSuite
    public static class Greeters {
        @Fitable(generic = Greet.class, id = "formal")
        public String formal(String name) {
            return "Good day, " + name;
        }

        @Fitable(generic = Greet.class, id = "casual")
        public String casual(String name) {
            return "Hi, " + name;
        }
    }

    @FitableSuite
    public static class FlakyFitable {
        /**
         * Remaining failures before success; decremented on every call.
         */
        private static final AtomicInteger FAILURES = new AtomicInteger();

        @Fitable(generic = Flaky.class, id = "flaky")
        public String process() {
            // `getAndDecrement` compares the value from before the decrement.
            if (FAILURES.getAndDecrement() > 0) {
                throw new RetryableException("Not yet.");
            }
            return "done";
        }
    }

    public static class Caller {
        @Fit
        private Greet greet;

        @Fit
        private Unserved unserved;

        /**
         * This field allows two retries after the first attempt.
         */
        @Fit(retry = 2)
        private Flaky flaky;
    }
}
