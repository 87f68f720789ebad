/*
 * Parses a string once into an ordered list of parts, where literal strings alternate with
 * Parameter objects, along with a separate list of the parameters. format then walks the parts,
 * appending literals as they are and each parameter's value from the map. The scan runs left to
 * right and keeps a literal buffer that is flushed at each parameter and at the end. So the parts
 * always begin and end with a string, which may be empty.
 */
package com.huawei.fitframework.core.common.parameterization.support;

import com.huawei.fitframework.core.common.parameterization.ParameterizedString;
import com.huawei.fitframework.core.common.parameterization.ParameterizedStringResolver;
import com.huawei.fitframework.core.common.parameterization.ResolvedParameter;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 表示 {@link ParameterizedStringResolver} 的默认实现。
 * <p>参数写在前缀与后缀之间，例如前缀 <code>"$&#123;"</code>、后缀 <code>"&#125;"</code> 时 {@code "a${b}"} 含参数 {@code b}，位置为 1。
 * 在参数之外，转义字符后跟前缀或转义字符时，按字面输出该前缀或转义字符，例如转义字符为 {@code '/'} 时 {@code "/${b}"} 不含参数；
 * 其他位置的转义字符按字面输出。</p>
 */
public class DefaultParameterizedStringResolver implements ParameterizedStringResolver {
    private final String prefix;
    private final String suffix;
    private final char escape;

    /**
     * 使用参数的前缀、后缀和转义字符初始化 {@link DefaultParameterizedStringResolver} 类的新实例。
     *
     * @param prefix 表示参数前缀的 {@link String}。
     * @param suffix 表示参数后缀的 {@link String}。
     * @param escape 表示转义字符的 {@code char}。
     * @throws IllegalArgumentException 当 {@code prefix} 或 {@code suffix} 为空白时。
     */
    public DefaultParameterizedStringResolver(String prefix, String suffix, char escape) {
        this.prefix = Validation.notBlank(prefix, "The prefix of parameter cannot be blank.");
        this.suffix = Validation.notBlank(suffix, "The suffix of parameter cannot be blank.");
        this.escape = escape;
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalArgumentException 当 {@code originalString} 为 {@code null}，或参数没有后缀时。
     */
    @Override
    public ParameterizedString resolve(String originalString) {
        Validation.notNull(originalString, "The string to resolve cannot be null.");
        List<Object> parts = new ArrayList<>();
        List<ResolvedParameter> parameters = new ArrayList<>();
        StringBuilder literal = new StringBuilder();
        int index = 0;
        while (index < originalString.length()) {
            char current = originalString.charAt(index);
            // The escape is special only when another character follows and that character starts
            // the prefix or is itself the escape. Otherwise, including a trailing escape, it falls
            // through to be appended literally.
            if (current == this.escape && index + 1 < originalString.length()) {
                // With escape '/' and prefix "${", "/${b}" appends "${" and skips three
                // characters, then "b}" is copied literally, so there is no parameter.
                if (originalString.startsWith(this.prefix, index + 1)) {
                    literal.append(this.prefix);
                    index += 1 + this.prefix.length();
                    continue;
                } else if (originalString.charAt(index + 1) == this.escape) {
                    literal.append(this.escape);
                    index += 2;
                    continue;
                }
            } else if (originalString.startsWith(this.prefix, index)) {
                int start = index + this.prefix.length();
                // The first suffix after the prefix ends the name, and escapes inside are not
                // processed. So "${a${b}}" gives the name "a${b" followed by a literal "}".
                int end = originalString.indexOf(this.suffix, start);
                // A prefix with no later suffix fails, reporting the prefix's index.
                Validation.isTrue(end >= 0, "No suffix of parameter. [string={0}, position={1}]", originalString, index);
                // The position is the prefix's index, so "a${b}" gives name "b" at position 1.
                // "${}" gives an empty name.
                Parameter parameter = new Parameter(originalString.substring(start, end), index);
                parts.add(literal.toString());
                parts.add(parameter);
                parameters.add(parameter);
                literal.setLength(0);
                // In "a${b}c", end is 4 and the suffix length is 1, so the scan resumes at 5, the
                // "c".
                index = end + this.suffix.length();
                continue;
            }
            literal.append(current);
            index++;
        }
        // The trailing literal is always added, so "a${b}" gives the parts ["a", b, ""].
        parts.add(literal.toString());
        return new DefaultParameterizedString(parts, parameters);
    }

    /**
     * Instances serve both as the public parameter records and as the markers that format
     * recognises inside parts.
     */
    private static final class Parameter implements ResolvedParameter {
        private final String name;
        private final int position;

        private Parameter(String name, int position) {
            this.name = name;
            this.position = position;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public int getPosition() {
            return this.position;
        }
    }

    private static final class DefaultParameterizedString implements ParameterizedString {
        private final List<Object> parts;
        private final List<ResolvedParameter> parameters;

        private DefaultParameterizedString(List<Object> parts, List<ResolvedParameter> parameters) {
            this.parts = parts;
            // Callers get a read-only view of the parameters, while the parts stay private to
            // format.
            this.parameters = Collections.unmodifiableList(parameters);
        }

        @Override
        public List<ResolvedParameter> getParameters() {
            return this.parameters;
        }

        @Override
        public String format(Map<String, Object> args) {
            StringBuilder builder = new StringBuilder();
            for (Object part : this.parts) {
                if (part instanceof Parameter) {
                    String name = ((Parameter) part).getName();
                    // containsKey accepts a key mapped to null, which StringBuilder then appends
                    // as "null". A null map or a missing key fails naming the parameter.
                    Validation.isTrue(args != null && args.containsKey(name),
                            "No value of parameter. [parameter={0}]", name);
                    builder.append(args.get(name));
                } else {
                    builder.append((String) part);
                }
            }
            return builder.toString();
        }
    }
}
