/*
 * Tree node that holds its literal children in a concurrent map keyed by identifier, plus one
 * variable child and one mapping. Inserts and queries can run on different threads.
 */
package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fit.plugin.gateway.entity.RestMapping;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TreeNode实现类，用于存储使用
 */
public class TreeNodeImpl implements TreeNode {

    private final String identifier;

    /**
     * Inserting a child whose identifier is already present replaces the old child together with
     * its whole subtree.
     */
    private final Map<String, TreeNode> children;

    /**
     * Volatile so that a query thread sees a variable node or mapping as soon as it is set.
     * Setting the variable node replaces any previous one.
     */
    private volatile TreeNode pathVariableNode;

    private volatile RestMapping restMapping;

    public TreeNodeImpl(String identifier) {
        this(identifier, null);
    }

    public TreeNodeImpl(String identifier, RestMapping restMapping) {
        this.identifier = identifier;
        this.restMapping = restMapping;
        this.children = new ConcurrentHashMap<>();
    }

    @Override
    public String identifier() {
        return this.identifier;
    }

    @Override
    public Optional<TreeNode> getChild(String identifier) {
        return Optional.ofNullable(this.children.get(identifier));
    }

    @Override
    public void insert(TreeNode child) {
        // put overwrites the existing entry, so MappingTree looks up the child first and only
        // inserts when none exists.
        this.children.put(child.identifier(), child);
    }

    @Override
    public void setPathVariableNode(TreeNode pathVariableNode) {
        this.pathVariableNode = pathVariableNode;
    }

    @Override
    public Optional<TreeNode> getPathVariableNode() {
        return Optional.ofNullable(pathVariableNode);
    }

    @Override
    public void setValue(RestMapping value) {
        this.restMapping = value;
    }

    @Override
    public Optional<RestMapping> getValue() {
        return Optional.ofNullable(this.restMapping);
    }
}
