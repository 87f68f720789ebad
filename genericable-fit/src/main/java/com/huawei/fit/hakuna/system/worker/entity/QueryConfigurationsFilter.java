/*
 * Carries the alias and fitable id lists passed as the filter to QueryConfigurations.
 */
package com.huawei.fit.hakuna.system.worker.entity;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class QueryConfigurationsFilter {
    private List<String> aliases;
    private List<String> fitableIds;
}
