package com.huawei.yinglong.distributed.deploy.starter;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.camunda.bpm.engine.repository.ProcessDefinition;
import org.springframework.boot.jackson.JsonMixin;

/**
 * 流程定义只按 {@link ProcessDefinition} 接口的属性输出 JSON，引擎实体的其余属性自引用或需要命令上下文
 *
 */
@JsonMixin(ProcessDefinition.class)
@JsonSerialize(as = ProcessDefinition.class)
abstract class ProcessDefinitionJsonMixin {
}
