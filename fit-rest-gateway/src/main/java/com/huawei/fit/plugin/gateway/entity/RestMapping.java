/*
 * Describes one REST route: its URI and HTTP method plus the generic target, parameter mappings,
 * rule and response template used to serve it.
 */
package com.huawei.fit.plugin.gateway.entity;

import com.huawei.fit.plugin.gateway.enums.HttpMethod;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * rest api的定义
 *
 */
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
@Getter
@Setter
public class RestMapping {
    /** Mapping的uri **/
    private String  uri;

    /** genericId **/
    private String genericId;

    /** HttpMethod **/
    private HttpMethod method;

    /** 参数映射关系 **/
    private List<ParamMapping> paramMappings;

    /** http类型 **/
    private String httpType;

    /** ruleId **/
    private String ruleId;

    /** 响应模板 **/
    private String responseTemplate;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RestMapping that = (RestMapping) obj;
        // Identity is only URI plus method, so two routes differing in other fields count as
        // equal, e.g. as set or map keys.
        return Objects.equals(uri, that.uri) && method == that.method;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals so the two stay consistent.
        return Objects.hash(uri, method);
    }
}
