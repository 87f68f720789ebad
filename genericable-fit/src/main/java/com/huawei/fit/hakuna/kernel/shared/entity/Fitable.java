/*
 * Carries a genericable id and version paired with a fitable id and version, as a mutable Lombok
 * data object with generated accessors and equality.
 */
package com.huawei.fit.hakuna.kernel.shared.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class Fitable {
    private String genericableId;

    private String genericableVersion;

    private String fitableId;

    private String fitableVersion;
}
