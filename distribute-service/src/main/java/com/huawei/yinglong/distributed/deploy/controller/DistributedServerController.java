/*
 * Exposes REST endpoints under /server for deployment work on servers: parsing an LLD template,
 * exporting a template, listing cached servers, testing BMC and OS reachability, and looking up
 * component versions, time zone and CPU architecture, plus OS install verification. Most handlers
 * pass their input to one injected service and return that service's Response unchanged. Template
 * parsing chains several calls: it first queries the servers cached for the cluster, deletes each
 * one, then calls the by-cluster removal, and only then parses. Two handlers reshape a result:
 * server listing converts cache entries to ServerDto, and the timezone handler turns the service's
 * JSON text into an object.
 */
package com.huawei.yinglong.distributed.deploy.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.yinglong.bpm.util.ResponseUtil;
import com.huawei.yinglong.distributed.deploy.entity.ServerDto;
import com.huawei.yinglong.distributed.deploy.entity.request.ParseLldTemplateParams;
import com.huawei.yinglong.distributed.deploy.entity.request.ServerAuthParam;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.ExportTemplate;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.QueryCpuArchitecture;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.SystemInstallVerify;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.CpuArchitectureParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.InstallVerifyParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryMappingVersion;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiMappingVersions;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ParseDetail;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.service.ParseLldTemplate;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.BatchAuthBmc;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.BatchAuthOs;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.BmcConnectivityTest;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.OsConnectivityTest;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.ConnectivityTestParam;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.QueryMultiServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.RemoveServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.RemoveServerByClusterId;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.MultiServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;
import com.huawei.yinglong.river.system.storage.distribution.GetDeployToolsTimeZone;

import java.util.List;

import javax.ws.rs.QueryParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * server控制器
 * @className: DistributedServerController
 *
 */
@RestController
@RequestMapping("/server")
public class DistributedServerController {
    /**
     * Shared by the handlers, which log a start line and an end line prefixed with "[distributed
     * server]" around each service call.
     */
    private static final Logger log = LoggerFactory.getLogger(DistributedServerController.class);

    /**
     * 根据集群id删除设备
     */
    @Fit(alias = "巡检的实现")
    private RemoveServerByClusterId removeServerByClusterId;

    /**
     * 导出模板
     */
    @Fit
    private ExportTemplate exportTemplate;

    /**
     * bmc连通性测试
      */
    @Fit
    private BmcConnectivityTest bmcConnectivityTest;

    /**
     * os连通性测试
     */
    @Fit
    private OsConnectivityTest osConnectivityTest;

    /**
     * 批量os
     */
    @Fit
    private BatchAuthOs batchAuthOs;

    /**
     * 批量bmc
     */
    @Fit
    private BatchAuthBmc batchAuthBmc;

    /**
     * 删除server
     */
    @Fit
    private RemoveServer removeServer;

    /**
     * 查询server
     */
    @Fit
    private QueryMultiServer queryMultiServer;

    /**
     * 解析lld模板
     */
    @Fit(alias = "parseLld的实现")
    private ParseLldTemplate parseLldTemplate;

    /**
     * 查询资源包映射组件版本
     */
    @Fit
    private QueryMappingVersion queryMappingVersion;

    /**
     * 查询部署工具时区
     */
    @Fit
    private GetDeployToolsTimeZone getDeployToolsTimeZone;

    /**
     * 查询cpu架构
     */
    @Fit
    private QueryCpuArchitecture queryCpuArchitecture;

    /**
     * os安装校验
     */
    @Fit
    private SystemInstallVerify systemInstallVerify;

    /**
     * 解析excel
     *
     * @param params 入参数
     * @return Response<ParseDetail> 结果详情
     */
    @PostMapping("template")
    public Response<ParseDetail> parseLldTemplate(@RequestBody ParseLldTemplateParams params) {
        log.info("[distributed server] start to parse lld template, params : {}.", params);
        String taskId = params.getTaskId();

        // The cluster id is the part before the first underscore when the task id has one,
        // otherwise the whole task id; for example "c1_42" gives "c1" and "_x" gives an empty
        // string, while a null task id throws here.
        String clusterId = taskId.contains("_") ? taskId.split("_")[0] : taskId;
        // Servers are looked up by the derived cluster id, not by the task id.
        MultiServer multiServer = queryMultiServer.process(clusterId);
        log.info("[distributed server] try to query multi server, result : {}.", multiServer);
        // Each cached server is removed one at a time by its uid, and this happens before any
        // parsing starts.
        multiServer.getServer().stream().map(Server::getUid).forEach(removeServer::process);
        // The by-cluster removal is given the full task id, not the derived cluster id. Its
        // boolean result is only logged, so a false result does not stop the parse.
        boolean result = removeServerByClusterId.process(taskId);
        log.info("[distributed server] try to remove server by cluster id, task id : {}, result : {}.",
                taskId, result);
        // Parsing runs only after the removals, using the request's task id, file path and scene.
        // Its response is returned as is, whether it succeeded or failed.
        Response<ParseDetail> response = parseLldTemplate.process(params.getTaskId(),
                params.getLldFilePath(), params.getScene());
        log.info("[distributed server] end to parse lld template, params : {}.", response);
        return response;
    }

    /**
     * 获取模板下载路劲
     *
     * @return Response<String> 结果详情
     */
    @GetMapping("template")
    public Response<String> getServerTemplate(String targetDir, String scene) {
        log.info("[distributed server] start to get server template, targetDir : {}, scene : {}.", targetDir, scene);
        // Both query parameters go to the export service without checks, and its string Response
        // is returned unchanged.
        Response<String> response = exportTemplate.process(targetDir, scene);
        log.info("[distributed server] end to get server template, result : {}.", response);
        return response;
    }

    /**
     * 查询server
     *
     * @param taskId 任务id
     * @return Response<List<ServerDto>> 结果详情
     */
    @GetMapping
    public Response<List<ServerDto>> queryServer(String taskId) {
        // The task id is used as the lookup key exactly as given, without the underscore split
        // done when parsing. Each cached Server is mapped to a ServerDto, and the list is always
        // wrapped as a success.
        return ResponseUtil.success(ServerDto.buildServerDto(queryMultiServer.process(taskId).getServer()));
    }

    /**
     * 测试bmc连通性
     *
     * @param params bmc账号密码数据
     * @return Response<String> 结果详情
     */
    @PostMapping("bmc/connectivity")
    public Response<String> testBmcConnectivity(@RequestBody ServerAuthParam params) {
        log.info("[distributed server] start to batch auth bmc, params : {}.", params);
        // Only the uids from the request are forwarded, and the test always targets port 443. The
        // other fields of ServerAuthParam are not used.
        Response<String> response = bmcConnectivityTest.process(ConnectivityTestParam
                .builder()
                .uids(params.getUids())
                .port(443)
                .build());
        log.info("[distributed server] end to batch auth bmc, result : {}.", response);
        return response;
    }

    /**
     * 测试os连通性
     *
     * @param params os账号密码数据
     * @return Response<String> 结果详情
     */
    @PostMapping("os/connectivity")
    public Response<String> testOsConnectivity(@RequestBody ConnectivityTestParam params) {
        log.info("[distributed server] start to batch auth os, params : {}.", params);
        // The request is already a ConnectivityTestParam, but a new one is built from its uids
        // alone with the port fixed at 22. Any port or other field sent by the client is therefore
        // discarded.
        Response<String> response = osConnectivityTest.process(ConnectivityTestParam
                .builder()
                .uids(params.getUids())
                .port(22)
                .build());
        log.info("[distributed server] end to batch auth os, result : {}.", response);
        return response;
    }

    /**
     * 查询组件版本
     *
     * @param taskId 任务id
     * @param floatIp 浮动ip
     * @return 组件版本信息
     * @param devType 设备类型
     */
    @GetMapping("queryMappingVersion")
    public Response<MultiMappingVersions> queryMappingVersion(@QueryParam("taskId") String taskId,
        @QueryParam("floatIp") String floatIp, @QueryParam("devType") String devType) {
        // The three query parameters are passed through unchecked, and any that is missing arrives
        // as null.
        return queryMappingVersion.process(taskId, floatIp, devType);
    }

    /**
     * 查询部署工具时区
     *
     * @param scene 产品类型
     * @return 时区信息
     */
    @GetMapping("/timezone")
    public Response<JSONObject> getDeployToolsTimeZone(String scene) {
        // The service returns the time zone as JSON text in the response data.
        Response<String> timeZoneResponse = getDeployToolsTimeZone.process(scene);
        // On failure the text is not parsed; the failed response's data is passed into a new
        // failed response, with an empty string as the second argument.
        if (!ResponseUtil.isSuccess(timeZoneResponse)) {
            return ResponseUtil.failed(timeZoneResponse.getData(), "");
        }
        // On success the text is parsed with fastjson into a JSONObject. Text that is not a JSON
        // object makes parseObject throw.
        return ResponseUtil.success(JSON.parseObject(timeZoneResponse.getData()));
    }


    /**
     * 查询cpu架构
     *
     * @param param 参数
     * @return 结果
     */
    @PostMapping("/cpu/architecture")
    public Response<String> queryCpuArchitecture(@RequestBody CpuArchitectureParam param) {
        // The request body goes to the service unchanged, and its Response is returned directly
        // with no logging.
        return queryCpuArchitecture.process(param);
    }

    /**
     * os安装校验
     * @param param os安装校验参数
     * @return os安装校验结果
     */
    @PostMapping("/system/verify")
    public Response<String> systemInstallVerify(@RequestBody InstallVerifyParam param) {
        log.info("[distributed server] start to system install verify, params : {}.", param);
        // The parameter is forwarded unchanged, and the service's Response is logged and returned
        // without inspection.
        Response<String> response = systemInstallVerify.process(param);
        log.info("[distributed server] end to system install verify, result : {}.", response);
        return response;
    }
}
