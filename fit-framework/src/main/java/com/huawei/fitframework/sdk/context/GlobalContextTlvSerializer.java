/*
 * Carries the calling thread's global context across a call as one TLV entry. serialize fetches
 * the whole context, lets each GlobalContextFilter edit it through beforeSend, and writes it as
 * JSON bytes under one tag. deserialize reverses this: it runs afterReceive on each filter, then
 * writes the pairs into the receiving thread's context through RestoreGlobalContext. Filters run
 * in list order, and a filter that throws is logged and skipped so the rest still run.
 */
package com.huawei.fitframework.sdk.context;

import com.huawei.fit.sdk.context.GetAllGlobalContext;
import com.huawei.fit.sdk.context.RestoreGlobalContext;
import com.huawei.fit.sdk.context.entity.GlobalContext;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.core.common.util.Convert;
import com.huawei.fitframework.sdk.context.filter.GlobalContextFilter;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.tlv.TlvSerializer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link GlobalContext} 类提供序列化和反序列化的实现。
 */
@Fitable
@Slf4j
@AllArgsConstructor
public class GlobalContextTlvSerializer implements TlvSerializer<GlobalContext> {
    /**
     * This is the only tag that serialize writes and the one that deserialize reads back.
     */
    private static final int GLOBAL_CONTEXT_TAG = 1010;

    private final JsonSerializer jsonSerializer;
    private final GetAllGlobalContext getAllGlobalContext;
    private final RestoreGlobalContext restoreGlobalContext;
    private final List<GlobalContextFilter> globalContextFilters;

    @Override
    public Map<Integer, byte[]> serialize(GlobalContext data) {
        // The argument is not read; the payload is always a fresh snapshot of the current thread's
        // context.
        GlobalContext globalContext = this.getAllGlobalContext.process();
        // Filters edit the snapshot in place before it becomes JSON.
        this.globalContextFilters.forEach(filter -> preFilter(filter, globalContext));

        String allGlobalContextJson = this.jsonSerializer.serialize(globalContext);
        Map<Integer, byte[]> result = new HashMap<>();
        result.put(GLOBAL_CONTEXT_TAG, Convert.toBytes(allGlobalContextJson));
        return result;
    }

    @Override
    public GlobalContext deserialize(TagLengthValues tagValues) {
        // Bytes under the tag become JSON, then a GlobalContext, then go through filters and
        // restore. A missing tag or a step that yields null ends in null.
        return Optional.ofNullable(tagValues.getValue(GLOBAL_CONTEXT_TAG))
                .map(Convert::toString)
                .map(json -> jsonSerializer.deserialize(json, GlobalContext.class))
                .map(GlobalContext.class::cast)
                .map(this::restoreGlobalContext)
                .orElse(null);
    }

    private GlobalContext restoreGlobalContext(GlobalContext globalContext) {
        // Filters run before restore so that their edits decide what lands in this thread's map.
        // The same object is then returned to the caller.
        this.globalContextFilters.forEach(filter -> postFilter(filter, globalContext));
        this.restoreGlobalContext.process(globalContext);
        return globalContext;
    }

    private void preFilter(GlobalContextFilter filter, GlobalContext globalContext) {
        try {
            filter.beforeSend(globalContext);
        } catch (Throwable throwable) {
            // The stack trace goes only to debug level; error level gets the message alone.
            log.debug("Pre-filter global context failed.", throwable);
            log.error("Pre-filter global context failed: {}", throwable.getMessage());
        }
    }

    private void postFilter(GlobalContextFilter filter, GlobalContext globalContext) {
        try {
            filter.afterReceive(globalContext);
        } catch (Throwable throwable) {
            log.debug("After-filter global context failed.", throwable);
            log.error("After-filter global context failed: {}", throwable.getMessage());
        }
    }
}
