package com.huawei.fitframework.workflow;

/**
 * 表示编排。
 *
 */
public interface WorkflowInstance {
    /**
     * 开始执行当前编排。
     *
     * @param input 主要是提供给当前编排中的第一个节点的输入数据。
     * @return 代表编排中最后一个节点完成后的输出数据。
     * @throws IllegalStateException 代表编排中第一个节点或是最后一个节点确定失败。
     * @throws WorkflowException 当流程执行期间失败时。
     */
    Output start(Input input);

    /**
     * The workflow definition this instance runs.
     */
    Workflow getWorkflow();
}
