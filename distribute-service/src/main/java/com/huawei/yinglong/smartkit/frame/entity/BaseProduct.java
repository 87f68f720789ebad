package com.huawei.yinglong.smartkit.frame.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ResourceBundle;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Product model
 */
@Getter
@ToString
@SuperBuilder(toBuilder = true)
@EqualsAndHashCode(exclude = {"productRootPath", "resBundle"})
public class BaseProduct {
    /**
     * Product model
     */
    protected final String productModel;

    /**
     * Product version
     */
    protected final String productVersion;

    /**
     * Product root path
     */
    protected final String productRootPath;

    /**
     * language support
     */
    @JsonIgnore
    protected final ResourceBundle resBundle;
}
