/*
 * Exposes an HTTP POST endpoint at yinglong/device that reads a StorageAuthForm from the JSON
 * request body, hands it to the injected AddCluster component and returns that component's
 * Response unchanged, logging before and after the call.
 */
package com.huawei.yinglong.distributed.devce.controller;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.yinglong.drop.entity.auth.entity.StorageAuthForm;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.AddCluster;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.BatchAuthBmc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("yinglong/device")
public class DeviceController {
    private final static Logger log = LoggerFactory.getLogger(DeviceController.class);

    @Fit
    private BatchAuthBmc batchAuthBmc;

    @Fit
    private AddCluster addCluster;

    /**
     * description:添加集群功能
     *
     * @param authForm StorageAuthForm
     * @return result
     */
    @PostMapping
    public Response<String> addCluster(@RequestBody StorageAuthForm authForm) {
        log.info("[device] start to add cluster, authForm : {}.",authForm);
        // Exceptions from process are not caught here, so the end log is skipped and the error
        // reaches the web framework.
        Response<String> response = this.addCluster.process(authForm);
        log.info("[device] end to add cluster, result : {}.", response);
        return response;
    }

}
