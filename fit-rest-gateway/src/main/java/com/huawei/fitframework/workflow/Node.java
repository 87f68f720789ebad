package com.huawei.fitframework.workflow;

import com.huawei.fitframework.workflow.exception.WorkflowException;

import java.util.Optional;

/**
 * 表示编排中用于实际动作{@code Node}的描述信息。
 *
 */
public interface Node {
    /**
     * 获取当前节点的名称。
     *
     * @return 当前节点的名称。
     */
    String getName();

    /**
     * 为当前节点添加关联的下一步线路主键。
     *
     * @param lineNo 关联的下一步线路主键的值。
     */
    void addFollowedLineNo(int lineNo);

    /**
     * 获取当前节点的下一个目标节点。
     *
     * @param input 当前节点的输入数据。
     * @return 代表当前节点的目标节点的 {@link Optional}{@code <}{@link Node}{@code >} 对象。
     * @throws WorkflowException 当执行期间失败时。
     */
    Optional<Node> getNextNode(Input input);

    /**
     * 设置当前节点所属的编排。
     *
     * @param workflow 当前节点所属的编排的值。
     */
    void setWorkflow(Workflow workflow);

    /**
     * 获取当前节点所属的编排。
     *
     * @return 获取得到的值。
     */
    Workflow getWorkflow();

    /**
     * 验证输入数据。
     *
     * @param input 待校验的数据。
     */
    void validate(Input input);

    /**
     * 在实际执行之前可执行的准备动作。
     *
     * @param input 输入数据。
     */
    void before(Input input);

    /**
     * 执行动作。
     *
     * @param input 输入数据。
     * @return 代表执行结果的 {@link Output} 对象。
     * @throws WorkflowException 当执行期间失败时。
     */
    Output process(Input input);

    /**
     * 执行动作后调用后置步骤。
     *
     * @param input 输入数据。
     * @param output 输出结果数据。
     */
    void after(Input input, Output output);

    /**
     * 执行动作时发生错误时，通过此节点来处理错误。
     *
     * @param input 输入数据。
     * @param exception 错误信息。
     * @return 处理结果。
     */
    Output error(Input input, WorkflowException exception);
}
