/*
 * Tests how debug-console text is routed to the help, invoke or stop command and how that command
 * then executes the same text. The broker client and the proxy factory are dynamic proxies that
 * answer according to method name. The broker's "list" call returns the commands and converters
 * maps, which the constructor fills. Greet and Greeter are the service being invoked. The returned
 * greeting shows which lookup path was taken and how the arguments were converted.
 */
package com.huawei.fitframework.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.debug.converter.impl.GenericableAliasCmdConverter;
import com.huawei.fitframework.debug.converter.impl.GenericableCmdConverter;
import com.huawei.fitframework.debug.entity.HelpCmd;
import com.huawei.fitframework.debug.entity.InvokeCmd;
import com.huawei.fitframework.debug.entity.StopCmd;
import com.huawei.fitframework.debug.exception.FitDebugException;
import com.huawei.fitframework.debug.factory.DebugCmdFactory;
import com.huawei.fitframework.debug.factory.impl.DebugCmdFactoryImpl;
import com.huawei.fitframework.debug.service.ProxyService;
import com.huawei.fitframework.debug.service.impl.ProxyServiceImpl;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * 为调试命令的识别、解析和参数转换提供测试。命令、转换器、指令工厂和泛服务查找都是本模块的实现，只有 Broker 和代理工厂是替身。
 */
class DebugCommandTest {
    /**
     * The help output expected below lists invoke, help and stop, which is this map's insertion
     * order.
     */
    private final Map<String, Object> commands = new LinkedHashMap<>();
    private final Map<String, Object> converters = new LinkedHashMap<>();
    /**
     * "list" returns the commands map when asked for Command.class and the converters map for
     * anything else. Any other call returns a new Greeter, which greets with "Ni hao " only for
     * getProxyByAlias with alias "cn" and with "Hi " otherwise.
     */
    private final BrokerClient brokerClient = stub(BrokerClient.class, (name, args) -> {
        if (name.equals("list")) {
            return args[0] == Command.class ? this.commands : this.converters;
        }
        return new Greeter(name.equals("getProxyByAlias") && args[1].equals("cn") ? "Ni hao " : "Hi ");
    });
    /**
     * Both maps are still empty when the factory is built; the constructor fills them afterwards.
     */
    private final DebugCmdFactory factory = new DebugCmdFactoryImpl(this.brokerClient);

    DebugCommandTest() {
        // getBrokerClient returns the broker above. Any other call returns a one-element list
        // holding Greet, which is the only interface the converters can resolve.
        ProxyFactory proxyFactory = stub(ProxyFactory.class,
                (name, args) -> name.equals("getBrokerClient") ? this.brokerClient : List.of(Greet.class));
        ProxyService proxyService = new ProxyServiceImpl(proxyFactory);
        this.converters.put("alias", new GenericableAliasCmdConverter(proxyService));
        this.converters.put("plain", new GenericableCmdConverter(proxyService));
        this.commands.put("invoke", new InvokeCmd(this.brokerClient));
        this.commands.put("help", new HelpCmd(this.factory));
        this.commands.put("stop", new StopCmd());
    }

    @Test
    void shouldRouteEachFormToItsCommandOrRejectIt() {
        for (String command : List.of("help", "h", "man invoke", "man stop")) {
            assertInstanceOf(HelpCmd.class, this.factory.get(command), command);
        }
        for (String command : List.of("Greet(Tom)", "invoke Greet(Tom)", "Greet(Tom) -a cn", "Greet(Tom) -alias cn",
                "invoke", "invoke --help")) {
            assertInstanceOf(InvokeCmd.class, this.factory.get(command), command);
        }
        assertInstanceOf(StopCmd.class, this.factory.get("stop"));
        // An unknown word, extra words after stop or help, an unclosed parenthesis and a missing
        // space all yield the very same UNKNOWN_CMD instance.
        for (String command : List.of("foo", "stop now", "help me", "Greet(Tom", "invokeGreet")) {
            assertSame(FitDebugException.UNKNOWN_CMD, assertThrows(FitDebugException.class,
                    () -> this.factory.get(command)), command);
        }
    }

    @Test
    void shouldListCommandsAndShowDescriptions() {
        String nl = System.lineSeparator();
        // Each name column is padded to 15 characters, for example "invoke" plus 9 spaces. The
        // last line has no trailing separator.
        assertEquals("invoke         Invoke the genericable by command" + nl
                + "help,h,man     Show all fit debug command" + nl
                + "stop           Stop fit server and exit the console", this.execute("help"));
        Command invoke = (Command) this.commands.get("invoke");
        assertEquals(invoke.getDescription(), this.execute("man invoke"));
        assertEquals(invoke.getDescription(), this.execute("invoke --help"));
        assertEquals("help: Show all fit debug command" + nl + "man $param: to show specified command",
                this.execute("man help"));
    }

    @Test
    void shouldInvokeGenericableWithConvertedArguments() {
        assertEquals("Hi Tom", this.execute("Greet(Tom, 1, false)"));
        // Traced: " Tom and Bob " is trimmed, 2 repeats it and TRUE parses as true. "Hi Tom and
        // BobTom and Bob" is then upper-cased. The lower-case name still matches Greet.
        assertEquals("HI TOM AND BOBTOM AND BOB", this.execute("invoke greet( Tom and Bob ,2,TRUE)"));
        // The binary class name also resolves. "no" gives false, since the result is not
        // upper-cased.
        assertEquals("Hi Tom", this.execute("com.huawei.fitframework.debug.DebugCommandTest$Greet(Tom, 1, no)"));
        assertEquals("Ni hao Tom", this.execute("Greet(Tom, 1, false) -a cn"));
        assertEquals("Ni hao Tom", this.execute("invoke GREET(Tom, 1, false) -alias cn"));
    }

    @Test
    void shouldFailOnUnknownGenericableOrMalformedArguments() {
        assertSame(FitDebugException.NO_GENERIC_FOUND, assertThrows(FitDebugException.class,
                () -> this.execute("Nobody(Tom, 1, false)")));
        assertSame(FitDebugException.NO_GENERIC_FOUND, assertThrows(FitDebugException.class,
                () -> this.execute("Nobody(Tom) -a cn")));
        assertSame(FitDebugException.PARAM_CONVERT_ERROR, assertThrows(FitDebugException.class,
                () -> this.execute("invoke Greet")));
        // Too few arguments and an unparsable int reach the caller as plain JDK exceptions, not as
        // FitDebugException.
        assertThrows(IndexOutOfBoundsException.class, () -> this.execute("Greet(Tom)"));
        assertThrows(NumberFormatException.class, () -> this.execute("Greet(Tom, two, false)"));
    }

    private Object execute(String command) {
        return this.factory.get(command).execute(command);
    }

    /**
     * Every call on the proxy goes to answer as the method name plus the argument array, which
     * Proxy passes as null for methods without parameters.
     */
    private static <T> T stub(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answer.apply(method.getName(), args)));
    }

    public interface Greet {
        String process(String name, int times, boolean loud);
    }

    public static class Greeter implements Greet {
        private final String greeting;

        Greeter(String greeting) {
            this.greeting = greeting;
        }

        @Override
        public String process(String name, int times, boolean loud) {
            String text = this.greeting + name.repeat(times);
            // Locale.ROOT keeps the upper-casing the same whatever the default locale is.
            return loud ? text.toUpperCase(Locale.ROOT) : text;
        }
    }
}
