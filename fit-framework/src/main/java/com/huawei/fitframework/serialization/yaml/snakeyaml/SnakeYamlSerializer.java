/*
 * Parses YAML from a file or stream into a map. The file variant opens the file and hands it to
 * the stream variant, and a missing file yields an empty map.
 */
package com.huawei.fitframework.serialization.yaml.snakeyaml;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.YamlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * 为 {@link YamlSerializer} 提供基于 SnakeYaml 的实现。
 */
@Fitable
public class SnakeYamlSerializer implements YamlSerializer {
    @Override
    public Map<String, Object> deserialize(File target) {
        Validation.notNull(target, "The file of yaml to deserialize cannot be null.");
        // A nonexistent file is not an error: it returns an immutable empty map instead of
        // throwing.
        if (target.exists()) {
            // The stream is closed after parsing, and an IOException from opening or reading it is
            // rethrown as IllegalStateException.
            try (InputStream inputStream = new FileInputStream(target)) {
                return deserialize(inputStream);
            } catch (IOException e) {
                throw new IllegalStateException("Fail to deserialize from yaml", e);
            }
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    public Map<String, Object> deserialize(InputStream inputStream) {
        Validation.notNull(inputStream, "The input stream that contains yaml to deserialize cannot be null.");
        // SafeConstructor builds only standard YAML types such as maps, lists and scalars, not
        // arbitrary classes named by tags.
        Yaml yaml = new Yaml(new SafeConstructor());
        // An empty stream yields null, and a root that is not a mapping fails the cast to Map.
        return yaml.load(inputStream);
    }
}
