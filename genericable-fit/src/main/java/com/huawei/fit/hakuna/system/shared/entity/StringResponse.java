package com.huawei.fit.hakuna.system.shared.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *处理返回值为字符串的情况
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@NoArgsConstructor
@Builder
public class StringResponse {

	/**
	 * 是否为字符串
	 */
	private Boolean isRawString;

	/**
	 * 数据
	 */
	private String data;
}
