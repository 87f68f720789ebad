/*
 * REST endpoints under `/hardware/config` that forward to deploy-helper services. One returns BMC
 * configuration info for a task and device IP. The other parses a product information file under a
 * derived task ID and logs the request and the response.
 */
package com.huawei.yinglong.distributed.hardware.controller;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity.ParseExcelParam;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryBmcConfigInfo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ParseProductInfo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.entity.DeviceInfoData;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 硬件配置的 RestController
 *
 */
@Slf4j
@RestController
@RequestMapping("/hardware/config")
public class HardwareConfigController {
    /**
     * Both fields are injected with the same alias, resolved once for each interface type.
     */
    @Fit(alias = "部署助手的实现")
    private ParseProductInfo parseProductInfo;

    @Fit(alias = "部署助手的实现")
    private QueryBmcConfigInfo queryBmcConfigInfo;

    /**
     * The full path is `/hardware/config/query/{taskId}/{devIp}`, and the service's `Response` is
     * returned unchanged.
     */
    @GetMapping("query/{taskId}/{devIp}")
    public Response<String> getBmcInfo(@PathVariable String taskId, @PathVariable String devIp) {
        return this.queryBmcConfigInfo.process(taskId, devIp);
    }

    /**
     * 执行解析产品信息文件
     *
     * @param parseExcelParam 文件参数
     * @return 解析结果
     */
    @PostMapping("parseProductInfo")
    public Response<DeviceInfoData> parseProductInfo(@RequestBody ParseExcelParam parseExcelParam) {
        // This log runs before the task ID is changed, so it shows the ID as the caller sent it.
        log.info("[hardware config] start to parse product info, params : {}.", parseExcelParam);
        // The request's task ID is changed in place: `t1` becomes `t1_default`. A null ID becomes
        // `null_default` through string concatenation.
        parseExcelParam.setTaskId(parseExcelParam.getTaskId() + "_default");
        Response<DeviceInfoData> response = this.parseProductInfo.process(parseExcelParam);
        log.info("[hardware config] end to parse product info, result : {}.", response);
        return response;
    }
}
