/*
 * Routes REST mappings by HTTP method and path segments. There is one tree per HttpMethod, and
 * insert walks the pattern's segments, creating nodes as needed. A literal segment becomes a child
 * keyed by its text, while every path-variable segment shares the single variable slot of its
 * parent. query walks the request's segments, prefers a literal child, and falls back to the
 * variable slot. The mapping stored by the last insert at a node is the one returned.
 */
package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.utils.UriUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MappingTree {
    /**
     * 应用启动后默认根节点，线程安全
     */
    private final Map<HttpMethod, TreeNode> roots = new ConcurrentHashMap<>();

    public MappingTree() {
        Stream.of(HttpMethod.values()).forEach(httpMethod -> roots.put(httpMethod, new TreeNodeImpl("")));
    }

    /**
     * 插入路由
     *
     * @param restMapping RestMapping
     */
    public final void insert(RestMapping restMapping) {
        if (restMapping == null) {
            return;
        }
        String patternUri;
        HttpMethod httpMethod;
        try {
            // Invalid mappings are logged and skipped rather than thrown, so a bad entry does not
            // stop the other inserts.
            patternUri = Validation.notBlank(restMapping.getUri(), "uri of RestMapping is empty.");
            httpMethod = Validation.notNull(restMapping.getMethod(), "Http method is null.");
            Validation.isTrue(patternUri.startsWith("/"), "pattern uri is invalid.");
        } catch (IllegalArgumentException e) {
            log.warn("Fail to insert rest mapping: {}.", e.getMessage());
            return;
        }
        TreeNode current = this.roots.get(httpMethod);
        // The leading slash is removed before splitting, so "/a/b" yields the segments "a" and
        // "b".
        UriIterator iterator = new UriIterator(patternUri.substring(1));
        while (iterator.hasNext()) {
            String identifier = iterator.next();
            UriType uriType = UriType.toEnum(identifier);
            // PATH_VARIABLE ignores the identifier, so two patterns that differ only in the name
            // of a variable segment reach the same node.
            Optional<TreeNode> nodeOp = uriType.getChild(identifier, current);
            if (nodeOp.isPresent()) {
                current = nodeOp.get();
                continue;
            }
            TreeNode newNode = new TreeNodeImpl(identifier);
            uriType.insert(current, newNode);
            current = newNode;
        }
        // A different genericId at the same method and path is only logged. The new mapping still
        // replaces the old one.
        current.getValue().ifPresent(originalMapping -> {
            if (!Objects.equals(originalMapping.getGenericId(), restMapping.getGenericId())) {
                log.warn("rest mapping config changed,uri={},method={},original genericId={},present genericId={}",
                        restMapping.getUri(),
                        restMapping.getMethod(),
                        originalMapping.getGenericId(),
                        restMapping.getGenericId());
            }
        });
        current.setValue(restMapping);
    }

    /**
     * 根据请求的uri、http方法查询路由
     *
     * @param requestUri 请求的uri
     * @param httpMethod http方法
     * @return 路由信息
     */
    public final Optional<RestMapping> query(String requestUri, HttpMethod httpMethod) {
        if (StringUtils.isBlank(requestUri)) {
            return Optional.empty();
        }
        // Unlike insert, a request without a leading slash throws instead of being logged.
        if (!requestUri.startsWith("/")) {
            throw new IllegalArgumentException("pattern uri is invalid.");
        }
        UriIterator iterator = new UriIterator(requestUri.substring(1));

        TreeNode current = this.roots.get(httpMethod);
        // There is no backtracking. Given the patterns /a/b and /a/v/c, where v is a variable, the
        // request /a/b/c takes the literal b, finds no c under it, and returns empty.
        while (iterator.hasNext() && current != null) {
            String identifier = iterator.next();
            Optional<TreeNode> nodeOptional = current.getChild(identifier);
            if (nodeOptional.isPresent()) {
                current = nodeOptional.get();
            } else {
                current = current.getPathVariableNode().orElse(null);
            }
        }
        // Reaching a node without a value is a miss too. With only /a/b inserted, the request /a
        // returns empty.
        return current == null ? Optional.empty() : current.getValue();
    }

    /**
     * Yields the split segments in order. Callers check hasNext before each next.
     */
    private static class UriIterator implements Iterator<String> {
        private int index = 0;
        private final String[] identifiers;

        UriIterator(String patternUri) {
            this.identifiers = StringUtils.split(patternUri, '/');
        }

        @Override
        public boolean hasNext() {
            return this.index != identifiers.length;
        }

        @Override
        public String next() {
            return this.identifiers[this.index++];
        }
    }

    /**
     * Chooses how a segment is looked up and attached: variable segments use the single variable
     * slot, and other segments use the keyed children.
     */
    private enum UriType {
        PATH_VARIABLE {
            @Override
            public Optional<TreeNode> getChild(String identifier, TreeNode current) {
                return current.getPathVariableNode();
            }

            @Override
            public void insert(TreeNode current, TreeNode newNode) {
                current.setPathVariableNode(newNode);
            }
        },
        NORMAL {
            @Override
            public Optional<TreeNode> getChild(String identifier, TreeNode current) {
                return current.getChild(identifier);
            }

            @Override
            public void insert(TreeNode current, TreeNode newNode) {
                current.insert(newNode);
            }
        };

        protected abstract Optional<TreeNode> getChild(String identifier, TreeNode current);

        protected abstract void insert(TreeNode current, TreeNode newNode);

        public static UriType toEnum(String identifier) {
            if (UriUtils.isPathVariable(identifier)) {
                return PATH_VARIABLE;
            } else {
                return NORMAL;
            }
        }
    }
}
