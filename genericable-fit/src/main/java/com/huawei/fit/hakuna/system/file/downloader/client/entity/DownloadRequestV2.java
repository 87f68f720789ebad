/*
 * Holds download request settings; Lombok adds accessors, a no-argument constructor and a builder,
 * while the all-arguments constructor stays private.
 */
package com.huawei.fit.hakuna.system.file.downloader.client.entity;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadRequestV2 {
    private String genericableId;
    private String params;
    private String alias;
    private String workerId;
    /**
     * Boxed Long, so timeout and retry may be null when unset.
     */
    private Long timeout;
    private String requestId;
    private Long retry;
}
