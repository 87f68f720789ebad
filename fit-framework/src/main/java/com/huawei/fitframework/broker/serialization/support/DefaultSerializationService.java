/*
 * Maps numeric message format codes to MessageSerializer instances and answers which formats each
 * genericable id supports. The constructor turns alias-keyed serializers into a format-keyed map
 * by parsing aliases of the form serializer:<digits>. init must run before getSupportedFormats,
 * because it fills the per-id cache from the ids the proxy factory lists. getSupportedFormats then
 * serves that cache and, when an entry is missing or empty, asks each serializer through
 * isSupportedSerialization.
 */
package com.huawei.fitframework.broker.serialization.support;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.serialization.MessageSerializer;
import com.huawei.fitframework.broker.serialization.SerializationService;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.MapUtils;
import com.huawei.fitframework.core.common.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

/**
 * 为 {@link SerializationService} 提供默认实现。
 */
@Fitable
@Slf4j
public class DefaultSerializationService implements SerializationService {
    /**
     * matches() is used, so the whole lowercased alias must fit the pattern; "serializer:12"
     * yields 12, while "json-serializer:12" and "serializer:" yield nothing.
     */
    private static final Pattern SERIALIZER_PATTERN = Pattern.compile("serializer:(\\d+)");

    /**
     * 表示消息序列化格式和序列化实例映射关系的 {@link Map}{@code <}{@link Integer}{@code ,}
     * {@link MessageSerializer}{@code >}。
     */
    private final Map<Integer, MessageSerializer> formatSerializerMapping;
    /**
     * Used only by init, to list the genericable ids to pre-resolve.
     */
    private final ProxyFactory proxyFactory;
    /**
     * Null until init runs; it is wrapped as a synchronized map because getSupportedFormats may
     * add entries later.
     */
    private Map<String, Set<Integer>> genericableIdSupportedFormatMapping;

    /**
     * 利用构造参数初始化 {@link DefaultSerializationService} 的实例。
     *
     * @param proxyFactory 用于生成泛服务调用实例的 {@link ProxyFactory}。
     * @param aliasSerializerMapping 包含序列化器与其对应别名的 {@link Map}{@code <}{@link String}{@code ,}
     * {@link MessageSerializer}{@code >}。
     */
    public DefaultSerializationService(ProxyFactory proxyFactory, Map<String, MessageSerializer> aliasSerializerMapping) {
        this.proxyFactory = proxyFactory;
        this.formatSerializerMapping = resolveSerializers(aliasSerializerMapping);
    }

    @PostConstruct
    public void init() {
        // The synchronization covers single get and put calls, but the get-then-put in
        // getSupportedFormats is not one atomic step, so two threads may resolve the same id and
        // store equal sets.
        this.genericableIdSupportedFormatMapping = Collections.synchronizedMap(initSupportedFormatMapping());
    }

    private Map<String, Set<Integer>> initSupportedFormatMapping() {
        // Blank ids are dropped and duplicates removed before toMap, which would otherwise throw
        // on a repeated key. Ids that no serializer supports are stored with an empty set.
        return this.proxyFactory.listGenericableIds()
                .stream()
                .filter(StringUtils::isNotBlank)
                .distinct()
                .collect(Collectors.toMap(Function.identity(), this::resolveSupportedSerialization));
    }

    private Set<Integer> resolveSupportedSerialization(String genericableId) {
        // Scans every registered format; for example, with formats {1, 2} where only the
        // serializer for 2 accepts the id, the result is {2}, and with no registered serializers
        // it is an empty set.
        return this.formatSerializerMapping.entrySet()
                .stream()
                .filter(entry -> entry.getValue().isSupportedSerialization(genericableId))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    @Override
    public Set<Integer> getSupportedFormats(String genericableId) {
        final Set<Integer> cachedSupportedFormats = this.genericableIdSupportedFormatMapping.get(genericableId);
        // An empty cached set counts as a miss, so ids that init stored with empty sets are
        // recomputed on every call.
        if (CollectionUtils.isNotEmpty(cachedSupportedFormats)) {
            return cachedSupportedFormats;
        }
        Set<Integer> supportedFormats = resolveSupportedSerialization(genericableId);
        // Only non-empty results are cached; an id that no serializer supports is resolved again
        // each time, and the empty set is returned to the caller.
        if (CollectionUtils.isNotEmpty(supportedFormats)) {
            this.genericableIdSupportedFormatMapping.put(genericableId, supportedFormats);
        }
        return supportedFormats;
    }

    private static Map<Integer, MessageSerializer> resolveSerializers(Map<String, MessageSerializer> aliasSerializerMapping
    ) {
        // Null or empty input gives an empty map, which leaves the service with no formats.
        if (MapUtils.isEmpty(aliasSerializerMapping)) {
            return new HashMap<>();
        }
        final Map<Integer, MessageSerializer> serializers = new HashMap<>(aliasSerializerMapping.size());
        for (Map.Entry<String, MessageSerializer> entry : aliasSerializerMapping.entrySet()) {
            // Entries with a null serializer are skipped without a log line.
            if (entry.getValue() == null) {
                continue;
            }
            OptionalInt opFormat = parseFormat(entry.getKey());
            if (opFormat.isPresent()) {
                log.info("Message serializer detected. [format={}, fitableAlias={}, fitableId={}]",
                        opFormat.getAsInt(),
                        entry.getKey(),
                        entry.getValue().getClass().getName());
                // Aliases that parse to the same number, such as "serializer:1" and
                // "Serializer:01", collide, and the entry met later in iteration replaces the
                // earlier one.
                serializers.put(opFormat.getAsInt(), entry.getValue());
            } else {
                // An alias that does not parse is logged and left out of the map.
                log.warn("Message serializer detected but name cannot recognized. [fitableAlias={}, fitableId={}]",
                        entry.getKey(),
                        entry.getValue().getClass().getName());
            }
        }
        return serializers;
    }

    private static OptionalInt parseFormat(String fitableAlias) {
        // Lowercasing first makes the prefix case-insensitive, so "SERIALIZER:3" parses to 3.
        String lower = StringUtils.toLowerCase(fitableAlias);
        final Matcher matcher = SERIALIZER_PATTERN.matcher(lower);
        if (matcher.matches()) {
            // A digit string beyond int range, such as eleven nines, makes Integer.valueOf throw
            // NumberFormatException, which propagates out of the constructor.
            return OptionalInt.of(Integer.valueOf(matcher.group(1)));
        }
        return OptionalInt.empty();
    }

    public Set<Integer> listSupportedFormats() {
        // A read-only view of the live key set; the map is only filled during construction, so the
        // view does not change afterwards.
        return Collections.unmodifiableSet(this.formatSerializerMapping.keySet());
    }

    public Optional<MessageSerializer> get(int format) {
        // An unknown format code gives Optional.empty instead of null.
        return Optional.ofNullable(this.formatSerializerMapping.get(format));
    }
}
