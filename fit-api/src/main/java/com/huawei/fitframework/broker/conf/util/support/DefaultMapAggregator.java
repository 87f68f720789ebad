/*
 * Turns flat keys into a nested map. Each key is split on the configured separator; the leading
 * segments become nested HashMaps and the last segment holds the mapped value. aggregate returns
 * an empty map when given no keys. Otherwise aggregate0 maps each key, drops values the predicate
 * rejects, and passes the rest to fill, which writes them into one shared result map.
 */
package com.huawei.fitframework.broker.conf.util.support;

import com.huawei.fitframework.broker.conf.util.MapAggregator;
import com.huawei.fitframework.broker.conf.util.ValueUtils;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DefaultMapAggregator implements MapAggregator {
    private final char keySeparator;

    public DefaultMapAggregator(char keySeparator) {
        this.keySeparator = keySeparator;
    }

    @Override
    public <V> Map<String, Object> aggregate(Collection<String> keys, Function<String, V> mapper,
            Predicate<V> predicate) {
        if (CollectionUtils.isEmpty(keys)) {
            return Collections.emptyMap();
        }
        return this.aggregate0(keys, mapper, predicate);
    }

    private <V> Map<String, Object> aggregate0(Collection<String> keys, Function<String, V> mapper,
            Predicate<V> predicate) {
        Map<String, Object> aggregation = new HashMap<>();
        for (String key : keys) {
            V value = mapper.apply(key);
            // A null predicate keeps every value, including null values.
            if (predicate != null && !predicate.test(value)) {
                continue;
            }
            this.fill(aggregation, key, value);
        }
        return aggregation;
    }

    private <V> void fill(Map<String, Object> aggregation, String key, V value) {
        String[] paths = StringUtils.split(key, this.keySeparator);
        Map<String, Object> values = aggregation;
        // With '.' as separator, "a.b.c"=1 builds {a={b={c=1}}}. Only the leading segments are
        // checked, so key order matters: "a.b"=1 followed by "a.b.c" throws, but the reverse order
        // silently replaces the child map.
        for (int i = 0; i < paths.length - 1; i++) {
            String path = paths[i];
            Object next = values.get(path);
            if (next == null) {
                Map<String, Object> actual = new HashMap<>();
                values.put(path, actual);
                values = actual;
            } else if (next instanceof Map) {
                values = ValueUtils.cast(next);
            } else {
                // The message joins the offending prefix with '.', whatever the separator is.
                throw new IllegalStateException(StringUtils.format("A value cannot have both value and children. "
                        + "[key={0}]", StringUtils.join('.', Arrays.stream(paths, 0, i + 1).collect(Collectors.toList()))));
            }
        }
        // This put overwrites whatever is already stored under the last segment, including a child
        // map.
        values.put(paths[paths.length - 1], value);
    }
}
