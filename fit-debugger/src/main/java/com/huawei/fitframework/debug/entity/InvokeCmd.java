/*
 * Executes a debug line as a call to a service's process method. doCommand asks every
 * InvokeCmdConverter registered with BrokerClient to turn the line into an Invoke and uses the
 * first one that succeeds. Invoke then finds the process method on the target by reflection. It
 * splits the argument text on commas and converts each piece to the matching parameter type. The
 * patterns declared here are also the ones the alias converter parses.
 */
package com.huawei.fitframework.debug.entity;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.core.common.util.ReflectionUtils;
import com.huawei.fitframework.debug.converter.InvokeCmdConverter;
import com.huawei.fitframework.debug.converter.impl.InvokeCmdUtil;
import com.huawei.fitframework.debug.exception.FitDebugException;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * invoke命令实体
 */
@Slf4j
@Fitable
public class InvokeCmd extends CmdBase {
    /**
     * "gcd(9, 3)" and "invoke gcd(9, 3)" give group 1 "gcd" and group 2 "9, 3". The text must end
     * with ")".
     */
    public static final Pattern METHOD_INVOKE_PATTERN = Pattern.compile("(?:invoke )?(.*)\\((.*)\\)");
    /**
     * Same as the plain pattern, plus a required "-alias" or "-a" option after the closing
     * parenthesis; group 4 holds the alias.
     */
    public static final Pattern METHOD_INVOKE_ALIAS_PATTERN =
            Pattern.compile("(?:invoke )?(.*)\\((.*)\\) -(alias|a) (.*)");
    /**
     * Routes the bare name "invoke" (as in "man invoke") and "invoke ..." here.
     */
    private static final Pattern INVOKE_PATTERN = Pattern.compile("invoke( .*)?");
    private static final List<String> NAME_LIST = Collections.singletonList("invoke");
    private static final String SUMMARY = "Invoke the genericable by command";
    /**
     * Filled once by the static block below, then joined with line separators into the description
     * in the constructor.
     */
    private static final List<String> DESCRIPTION_LIST = new ArrayList<>();

    static {
        InvokeCmd.DESCRIPTION_LIST.add("通过Genericable接口内定义的函数名和参数发起调用。当无参数时无需输入，多个参数时用逗号分隔。举例：");
        InvokeCmd.DESCRIPTION_LIST.add("sayHelloWorld()");
        InvokeCmd.DESCRIPTION_LIST.add("sayHi(Tom)");
        InvokeCmd.DESCRIPTION_LIST.add("sayHi(Tom and Bob)");
        InvokeCmd.DESCRIPTION_LIST.add("gcd(9, 3)");
        InvokeCmd.DESCRIPTION_LIST.add("gcd(10086, 6)");
    }

    private final BrokerClient brokerClient;

    /**
     * 构造函数
     */
    public InvokeCmd(@Fit final BrokerClient brokerClient) {
        super(NAME_LIST, SUMMARY, String.join(System.lineSeparator(), InvokeCmd.DESCRIPTION_LIST));
        this.brokerClient = brokerClient;
    }

    @Override
    public Object doCommand(String command) {
        // If no converter yields a value, the shared PARAM_CONVERT_ERROR instance is thrown, and
        // DefaultDebugger's handler prints its reason.
        InvokeCmd.Invoke invoke = this.brokerClient.list(InvokeCmdConverter.class)
                .values()
                .stream()
                .map(converter -> converter.convert(command))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst()
                .orElseThrow(() -> FitDebugException.PARAM_CONVERT_ERROR);
        return invoke.execute();
    }

    @Override
    public List<Pattern> getPatternList() {
        return Arrays.asList(INVOKE_PATTERN, METHOD_INVOKE_PATTERN, METHOD_INVOKE_ALIAS_PATTERN);
    }

    /**
     * 解析后的调用，包含目标对象和用户输入的参数
     */
    public static class Invoke {
        @Getter
        private final Object object;
        private final String userInputParams;

        public Invoke(Object object, String userInputParams) {
            this.object = object;
            this.userInputParams = userInputParams;
        }

        public Object execute() {
            // Takes the first method named process among those ReflectionUtils returns for the
            // object's runtime class, whatever its parameters. It throws FitDebugException when
            // there is none.
            Method processMethod = Arrays.stream(ReflectionUtils.getDeclaredMethods(object.getClass()))
                    .filter(method -> method.getName().equals("process"))
                    .findFirst()
                    .orElseThrow(() -> new FitDebugException("not found process method"));
            return ReflectionUtils.invoke(object,
                    processMethod,
                    this.getActualParams(processMethod.getParameters(), this.userInputParams));
        }

        private Object[] getActualParams(Parameter[] parameters, String userInputParams) {
            // Splitting "9, 3" gives "9" and "3" after trimming, while "Tom and Bob" stays one
            // value, so no value can contain a comma. Empty text still yields one empty string.
            List<String> inputParamsList = Arrays.stream(userInputParams.split(","))
                    .map(String::trim)
                    .collect(Collectors.toList());
            // List index i feeds parameter i. Fewer values than parameters throws
            // IndexOutOfBoundsException, and extra values are ignored. Types outside
            // InvokeCmdUtil's built-in conversions receive the raw trimmed text.
            return InvokeCmdUtil.parseByParameters(Arrays.asList(parameters.clone()),
                    inputParamsList::get,
                    (stringValue, clazz) -> stringValue);
        }
    }
}
