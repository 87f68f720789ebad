/*
 * Serves GET endpoints under "collection" for an information-collection task: device list,
 * per-device detail, hardware detail and export of the result directory. Each handler passes the
 * request parameters to an injected collect service chosen by alias and returns that service's
 * Response unchanged. Two different QueryCollectDetail implementations are injected, one for
 * general detail and one for hardware detail.
 */
package com.huawei.yinglong.distributed.collect.controller;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.drop.entity.storage.entity.MultiStroageNodeDto;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.ExportCollectResult;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryCollectDetail;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.QueryDevice;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevDetailDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 信息采集对应controller
 */
@RestController
@RequestMapping("collection")
public class InfoCollectController {
    private static final Logger log = LoggerFactory.getLogger(InfoCollectController.class);

    /**
     * Hardware-specific detail implementation, distinct from queryCollectDetail by alias; only the
     * hardware/detail endpoint uses it.
     */
    @Fit(alias = "queryCollectDeatil_hardware")
    private QueryCollectDetail queryHardwareCollectDetail;

    @Fit(alias="exportCollectResult的实现")
    private ExportCollectResult exportCollectResult;


    @Fit(alias="queryCollectDeatil的实现1")
    private QueryCollectDetail queryCollectDetail;

    @Fit(alias = "queryDevice的实现1")
    private QueryDevice queryDevice;


    /**
     * taskId is taken from the request parameter of the same name.
     */
    @GetMapping("device")
    public Response<MultiStroageNodeDto> queryDevice(String taskId) {
        return queryDevice.process(taskId);
    }


    @GetMapping("detail")
    public Response<CollectDevDetailDTO> queryCollectDetail(String taskId, String devId) {
        return queryCollectDetail.process(taskId, devId);
    }

    @GetMapping("result")
    public Response<String> openResultDir(String taskId){
        log.info("[info collect] start to open result dir task id : {}.", taskId);
        // Logging around the call records the task id before the export and the full response
        // after it.
        Response<String> resp = exportCollectResult.process(taskId);
        log.info("[info collect] end to open result dir result : {}.", resp);
        return resp;
    }

    @GetMapping("hardware/detail")
    public Response<CollectDevDetailDTO> queryHardwareCollectDetail(String taskId, String devId) {
        // The hardware service expects the device key as taskId and devId joined by an underscore,
        // so "t1" and "d2" become "t1_d2"; a missing devId gives "t1_null".
        return queryHardwareCollectDetail.process(taskId, String.join("_", taskId, devId));
    }

}
