/*
 * Holds an old and new BIOS password pair, created through the builder or constructors and exposed
 * only by getters.
 */
package com.melbemex.yinglong.river.deploy.storage.distribution.deployhelper.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BiosPassword {
    private String oldPassword;
    private String newPassword;
}
