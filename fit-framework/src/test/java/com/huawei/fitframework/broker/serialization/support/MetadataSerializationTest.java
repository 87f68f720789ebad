/*
 * Round-trips request and response metadata through bytes and checks every field and tag.
 * Exception properties encoded by `FitExceptionTlvSerializer` are checked to decode back from the
 * response's tag values. A success response with null message and no tags is checked to read back
 * an empty message and no properties.
 */
package com.huawei.fitframework.broker.serialization.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fitframework.broker.serialization.GenericVersion;
import com.huawei.fitframework.broker.serialization.RequestMetadata;
import com.huawei.fitframework.broker.serialization.ResponseMetadata;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 检查请求和响应元数据连同其中的 TLV 经字节往返后不变，以及异常属性经 TLV 的传递。
 */
class MetadataSerializationTest {
    @Test
    void shouldKeepRequestMetadataAndTagsThroughBytes() {
        RequestMetadata metadata = RequestMetadata.builder()
                .setVersion((short) 2)
                .setDataFormat((byte) 1)
                .setGenericVersion(GenericVersion.builder()
                        .setMajor((byte) 1)
                        .setMinor((byte) 2)
                        .setRevision((byte) 3)
                        .build())
                .setGenericId("8dd312b496994c38b8629bb25cfc6bc9")
                .setFitId("服务实现-1")
                .addTag(1010, "{}".getBytes(StandardCharsets.UTF_8))
                .addTag(7, new byte[0])
                .build();

        RequestMetadata actual = RequestMetadata.deserialize(metadata.serialize());

        assertEquals(2, actual.getVersion());
        assertEquals(1, actual.getDataFormat());
        GenericVersion version = actual.getGenericVersion();
        assertArrayEquals(new byte[] {1, 2, 3},
                new byte[] {version.getMajor(), version.getMinor(), version.getRevision()});
        assertEquals("8dd312b496994c38b8629bb25cfc6bc9", actual.getGenericId());
        assertEquals("服务实现-1", actual.getFitId());
        // The tag sets must match, not just the values read below.
        assertEquals(metadata.getTagValues().getTags(), actual.getTagValues().getTags());
        assertArrayEquals("{}".getBytes(StandardCharsets.UTF_8), actual.getTagValues().getValue(1010));
        assertArrayEquals(new byte[0], actual.getTagValues().getValue(7));
    }

    @Test
    void shouldCarryExceptionCodeMessageAndPropertiesInResponseMetadata() {
        FitExceptionTlvSerializer serializer = new FitExceptionTlvSerializer();
        Map<String, String> properties = new HashMap<>();
        properties.put("reason", "没有库存");
        // A null value exercises the -1 length marker.
        properties.put("empty", null);
        DefaultTagLengthValues tags = new DefaultTagLengthValues();
        // The serializer's single-entry map is copied into the tags sent with the response.
        tags.putTags(serializer.serialize(properties));
        ResponseMetadata metadata = ResponseMetadata.builder()
                .setVersion((short) 2)
                .setDataFormat((byte) 1)
                .setCode(0x7f0e0001)
                .setMessage("失败了。")
                .setDegradationException(true)
                .setTagValues(tags)
                .build();

        ResponseMetadata actual = ResponseMetadata.deserialize(metadata.serialize());

        assertEquals(2, actual.getVersion());
        assertEquals(1, actual.getDataFormat());
        assertEquals(0x7f0e0001, actual.getCode());
        assertEquals("失败了。", actual.getMessage());
        assertTrue(actual.isDegradationException());
        // The map with its null value must come back equal.
        assertEquals(properties, serializer.deserialize(actual.getTagValues()));
    }

    @Test
    void shouldSendNoPropertyTagOnRequestAndReadNoPropertiesWithoutTag() {
        FitExceptionTlvSerializer serializer = new FitExceptionTlvSerializer();
        // Null message and builder-default empty tags model a success response.
        ResponseMetadata success = ResponseMetadata.deserialize(ResponseMetadata.builder().setMessage(null).build()
                .serialize());

        assertTrue(serializer.serialize(null).isEmpty());
        // The null message reads back as "" because it was written with length 0.
        assertEquals("", success.getMessage());
        // Without tag 1011, no properties are read.
        assertTrue(serializer.deserialize(success.getTagValues()).isEmpty());
    }
}
