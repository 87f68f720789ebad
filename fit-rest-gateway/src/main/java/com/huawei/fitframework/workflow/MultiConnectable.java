package com.huawei.fitframework.workflow;

import java.util.List;

/**
 * 多可连接节点接口。
 *
 */
public interface MultiConnectable {
    /**
     * 获取下一步的连线。
     *
     * @return 当前节点下一步连线的列表。
     */
    List<Line> getLines();
}
