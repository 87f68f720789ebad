/*
 * Counts down time-to-live markers among a global context's pairs. Each receive decrements every
 * pair whose key has the ttl prefix. Each send removes ttl pairs at zero or below, together with
 * the pair named by the key without its prefix.
 */
package com.huawei.fitframework.sdk.context.filter;

import com.huawei.fit.sdk.context.entity.GlobalContext;
import com.huawei.fit.sdk.context.entity.Pair;
import com.huawei.fitframework.annotation.Fitable;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Fitable
@Slf4j
public class TtlGlobalContextFilter implements GlobalContextFilter {

    /**
     * A ttl at or below this value counts as expired; it is also the fallback for non-integer
     * values, so such a pair expires on the next send.
     */
    private static final int TTL_MIN_TIME = 0;
    private static final String TTL_PREFIX = "fit.pass.ttl.";

    @Override
    public void beforeSend(GlobalContext globalContext) {
        if (globalContext == null || globalContext.getPair() == null) {
            return;
        }
        // Drops expired ttl entries together with the entries they guard.
        Set<String> ttlExpiredKeySet = globalContext.getPair().stream()
                .filter(pair -> pair.getKey().startsWith(TTL_PREFIX))
                .filter(pair -> parseValue(pair) <= TTL_MIN_TIME)
                .map(Pair::getKey)
                .collect(Collectors.toSet());
        // A key matches if it is in the set once prefixed (when it lacks the prefix): with
        // "fit.pass.ttl.a" expired, both that pair and "a" are removed.
        globalContext.getPair().removeIf(pair -> this.ttlExpired(ttlExpiredKeySet, pair.getKey()));
    }

    @Override
    public void afterReceive(GlobalContext globalContext) {
        if (globalContext == null || globalContext.getPair() == null) {
            return;
        }
        // Decrements in place on the context's own pairs, so a value of 1 becomes 0 here and is
        // dropped by the next beforeSend.
        globalContext.getPair().stream()
                .filter(pair -> pair.getKey().startsWith(TTL_PREFIX))
                .forEach(this::decreaseTtl);
    }

    private void decreaseTtl(Pair pair) {
        // A non-integer value falls back to 0 and is written back as -1.
        int value = parseInt(pair.getValue()) - 1;
        pair.setValue(String.valueOf(value));
    }

    private boolean ttlExpired(Set<String> ttlExpiredKeySet, String key) {
        String ttlKey = key.startsWith(TTL_PREFIX) ? key : TTL_PREFIX + key;
        return ttlExpiredKeySet.contains(ttlKey);
    }

    private int parseValue(Pair pair) {
        return parseInt(pair.getValue());
    }

    private int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.error("Convert ttl times failed. Value: {}", value);
            return TTL_MIN_TIME;
        }
    }

}
