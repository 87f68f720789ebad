/*
 * Mutable holder of direction, position and sourceWorerId; Lombok supplies accessors, equals,
 * hashCode and toString.
 */
package com.huawei.fit.hakuna.system.mesh.runtime.entity;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MeshContext {
    private Integer direction;
    private Integer position;
    private String sourceWorerId;

    /**
     * Lombok exposes this private constructor through builder(); fields left unset stay null.
     */
    @Builder
    private MeshContext(Integer direction,Integer position,String sourceWorerId){
        this.direction=direction;
        this.position=position;
        this.sourceWorerId=sourceWorerId;
    }
}
