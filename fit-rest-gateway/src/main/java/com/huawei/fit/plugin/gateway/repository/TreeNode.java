package com.huawei.fit.plugin.gateway.repository;

import com.huawei.fit.plugin.gateway.entity.RestMapping;

import java.util.Optional;

/**
 * 路由树节点，用于定义路由树上的节点。
 *
 * ----------------------------------------------
 * |       /                                    |
 * |       |                                    |
 * |       a                                    |
 * |       |                                    |
 * |       b                                    |
 * |       |                                    |
 * |       c                                    |
 * |      /  \                                  |
 * |     e    f                                 |
 * |    /      \                                |
 * |   d        g                               |
 * |             \                              |
 * |              h                             |
 * ----------------------------------------------
 * 上面字符化的树以/a/b/c为公共路由，之后分叉为
 * /a/b/c/e/d和/a/b/c/f/g/h
 *
 */
public interface TreeNode {
    /**
     * 标识符，用于标识当前节点，
     * 如仓库配置 url 为 /a/b/c，c为当前节点的标识符。
     *
     * @return {@link String} 表示节点的标识符
     */
    String identifier();

    /**
     * 根据 identifier 获取子节点
     *
     * @param identifier identifier
     * @return Optional结果
     */
    Optional<TreeNode> getChild(String identifier);

    /**
     * 新增子节点
     *
     * @param child 子节点对象
     */
    void insert(TreeNode child);

    /**
     * 设置路径变量节点
     *
     * @param pathVariableNode 路径变量节点
     */
    void setPathVariableNode(TreeNode pathVariableNode);

    /**
     * 获取路径变量节点
     *
     * @return Optional结果
     */
    Optional<TreeNode> getPathVariableNode();

    /**
     * 设置该节点保存的值
     *
     * @param value 节点的存储值
     */
    void setValue(RestMapping value);

    /**
     * 获取该节点保存的值
     *
     * @return Optional结果
     */
    Optional<RestMapping> getValue();

}
