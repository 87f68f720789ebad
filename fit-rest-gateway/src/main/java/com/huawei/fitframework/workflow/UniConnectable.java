package com.huawei.fitframework.workflow;

import java.util.Optional;

/**
 * 单可连接点接口。
 *
 */
public interface UniConnectable {
    /**
     * 获取下一步的连线。
     *
     * @return 下一步的连线对象。
     */
    Optional<Line> getLine();
}
