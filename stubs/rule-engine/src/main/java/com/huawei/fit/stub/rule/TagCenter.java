/*
 * 替代说明：本文件替代外部的标签中心服务（泛服务 Tag，41151994d1e74245ad1416b75c8eff39），该服务不在本工程中；
 * 这里只持有配置的打标器，按打标器把给定 JSON 参数中的参数值映射为标签。
 */

package com.huawei.fit.stub.rule;

import com.huawei.fit.matata.tagCenter.tagger.Tag;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.serialization.JsonSerializer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 表示标签中心的替身。
 * <p>打标器配置在 {@code tag-center.taggers.<打标器标识>} 下，为参数值（按文本）到标签的映射。参数形如
 * {@code {"P": {"arg0": 值}, "C": {...}}}，每个打标器为 {@code P} 中的值给出映射到的标签。</p>
 */
@FitableSuite
public class TagCenter {
    private final Map<String, Object> taggers;
    private final JsonSerializer serializer;

    /**
     * 使用配置的打标器和 JSON 序列化器初始化 {@link TagCenter}。
     *
     * @param taggers 表示打标器标识到打标器的 {@link Map}{@code <}{@link String}{@code , }{@link Object}{@code >}。
     * @param serializer 表示 JSON 序列化器的 {@link JsonSerializer}。
     */
    public TagCenter(@Value("${tag-center.taggers}") Map<String, Object> taggers, JsonSerializer serializer) {
        this.taggers = ObjectUtils.nullIf(taggers, Collections.emptyMap());
        this.serializer = serializer;
    }

    /**
     * 为参数打标签。替身不区分环境，没有配置的打标器不给出标签。
     *
     * @param environment 表示环境的 {@link String}。
     * @param taggerIds 表示打标器标识的 {@link List}{@code <}{@link String}{@code >}。
     * @param jsonParam 表示参数的 JSON 文本的 {@link String}。
     * @return 表示标签的 {@link List}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = Tag.class, id = "400de506940c43028eddd6110119729d")
    public List<String> tag(String environment, List<String> taggerIds, String jsonParam) {
        Map<String, Object> params = ObjectUtils.cast(this.serializer.deserialize2Map(jsonParam).get("P"));
        return taggerIds.stream()
                .map(taggerId -> ObjectUtils.<Map<String, Object>>cast(
                        this.taggers.getOrDefault(taggerId, Collections.emptyMap())))
                .flatMap(tagger -> params.values().stream().map(value -> tagger.get(String.valueOf(value))))
                .filter(Objects::nonNull)
                .map(String::valueOf)
                .collect(Collectors.toList());
    }
}
