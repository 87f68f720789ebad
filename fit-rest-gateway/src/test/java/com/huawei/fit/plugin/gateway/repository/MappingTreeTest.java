/*
 * Inserts REST mappings into a fresh MappingTree for each test and queries it by URI and method,
 * reading back the genericId found or "none" when nothing matches.
 */
package com.huawei.fit.plugin.gateway.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link MappingTree} 提供测试。
 */
class MappingTreeTest {
    private final MappingTree tree = new MappingTree();

    @Test
    void shouldPreferLiteralSegmentWithoutBacktrackingAndMatchOnlyWhereUriEnds() {
        this.tree.insert(mapping("/a/b", HttpMethod.GET, "literal"));
        this.tree.insert(mapping("/a/{id}/c", HttpMethod.GET, "variable"));
        this.tree.insert(mapping("/a/{id}", HttpMethod.POST, "post"));
        assertEquals("literal", this.query("/a/b", HttpMethod.GET));
        assertEquals("variable", this.query("/a/x/c", HttpMethod.GET));
        // /a/b/c follows the literal b and finds no c below it, and the tree does not go back to
        // try {id}.
        assertEquals("none", this.query("/a/b/c", HttpMethod.GET));
        // A match counts only where the URI ends: /a/x stops at the {id} node, which holds POST
        // but not GET.
        assertEquals("none", this.query("/a/x", HttpMethod.GET));
        assertEquals("post", this.query("/a/x", HttpMethod.POST));
        // An empty URI matches nothing rather than failing.
        assertEquals("none", this.query("", HttpMethod.GET));
    }

    @Test
    void shouldTakeOnlyLetterNamesAsVariablesAndKeepLastMappingOfSamePath() {
        this.tree.insert(mapping("/u/{user_id}", HttpMethod.GET, "literal"));
        // {user_id} contains an underscore, so it is stored as a literal segment and matches only
        // that exact text.
        assertEquals("none", this.query("/u/7", HttpMethod.GET));
        assertEquals("literal", this.query("/u/{user_id}", HttpMethod.GET));
        this.tree.insert(mapping("/u/{x}", HttpMethod.GET, "first"));
        this.tree.insert(mapping("/u/{y}", HttpMethod.GET, "second"));
        // /u/{x} and /u/{y} count as the same path, so the second insert replaces the first.
        assertEquals("second", this.query("/u/7", HttpMethod.GET));
        this.tree.insert(mapping("relative", HttpMethod.GET, "skipped"));
        // Inserting a path without a leading slash is passed over silently, while querying it
        // throws.
        assertThrows(IllegalArgumentException.class, () -> this.tree.query("relative", HttpMethod.GET));
    }

    private String query(String uri, HttpMethod method) {
        return this.tree.query(uri, method).map(RestMapping::getGenericId).orElse("none");
    }

    private static RestMapping mapping(String uri, HttpMethod method, String genericId) {
        return RestMapping.builder().uri(uri).method(method).genericId(genericId).build();
    }
}
