/*
 * Writes one demo.rests.json under repo/rests of a temporary plugin directory and builds the
 * repository over that directory with a JSON loader. It then edits and deletes the file, polling
 * until the repository's answer follows.
 */
package com.huawei.fit.plugin.gateway.repository.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fitframework.serialization.json.jackson.JacksonSerializer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 为 {@link LocalMappingRepository} 提供测试：定时刷新重新加载改动的映射文件，并去掉已删除文件的映射。
 */
class LocalMappingRepositoryTest {
    @TempDir
    Path plugin;

    @Test
    void shouldServeOnlyTheMappingsThatTheFilesStillHold() throws Exception {
        Path file = Files.createDirectories(this.plugin.resolve("repo/rests")).resolve("demo.rests.json");
        write(file, "/old");
        JacksonSerializer serializer = new JacksonSerializer();
        LocalMappingRepository repository = new LocalMappingRepository(serializer,
                new JsonRestMappingLoader(serializer),
                new DefaultRepoConfig(this.plugin.toString(), 1, null, null, null, null, null, null, null));
        // The assertion runs right after initialize with no wait, so the first load is already
        // served when initialize returns.
        repository.initialize();
        assertEquals("g", query(repository, "/old"));

        write(file, "/new");
        awaitRefresh(repository, "/new", "g");
        // The reloaded file replaces the old mappings instead of adding to them.
        assertEquals("none", query(repository, "/old"));

        Files.delete(file);
        // Deleting the file removes its mappings from the repository.
        awaitRefresh(repository, "/new", "none");
    }

    private static void awaitRefresh(LocalMappingRepository repository, String uri, String expected)
            throws InterruptedException {
        // Polls up to 50 times at 100 ms each, about 5 seconds, before asserting, so a refresh
        // that never comes fails the test instead of hanging it.
        for (int i = 0; i < 50 && !query(repository, uri).equals(expected); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, query(repository, uri));
    }

    private static void write(Path file, String uri) throws IOException {
        // The file is a JSON object whose value is a JSON array encoded as a string, hence the
        // doubled escapes. Each write holds one GET mapping to genericId g.
        Files.writeString(file, "{\"demo\": \"[{\\\"uri\\\":\\\"" + uri
                + "\\\",\\\"method\\\":\\\"GET\\\",\\\"genericId\\\":\\\"g\\\",\\\"responseTemplate\\\":\\\"\\\"}]\"}");
    }

    private static String query(LocalMappingRepository repository, String uri) {
        return repository.get(uri, HttpMethod.GET).map(RestMapping::getGenericId).orElse("none");
    }
}
