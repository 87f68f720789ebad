/*
 * 替代说明：本文件替代存储后端部署助手的硬件配置与版本服务（SubmitBmcConfigTask、SubmitConfigBiosInfo、QueryBmcConfigInfo、
 * VerifyBiosPassword、SubmitMatchCheckTask、QueryMappingVersion），后端不在本工程中；这里只在内存中记录配置任务，
 * 进度随查询前进，不登录任何 BMC，也不修改任何 BIOS。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.SubmitMatchCheckTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryBmcConfigInfo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.QueryMappingVersion;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitBmcConfigTask;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SubmitConfigBiosInfo;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.VersionCheckParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.BiosConfigParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ConfigDataParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MappingVersion;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiMappingVersions;
import com.melbemex.yinglong.river.deploy.storage.distribution.deployhelper.entity.BiosPassword;
import com.melbemex.yinglong.river.deploy.storage.distribution.deployhelper.entity.VerifyBiosPassword;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 表示硬件配置与版本服务的替身。
 */
@FitableSuite
public class HardwareService {
    private static final int MIN_BIOS_PASSWORD_LENGTH = 8;

    private final BackendStore store;

    /**
     * 使用内存数据初始化 {@link HardwareService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public HardwareService(BackendStore store) {
        this.store = store;
    }

    /**
     * 下发 BMC 配置任务。
     *
     * @param param 表示配置参数的 {@link ConfigDataParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = SubmitBmcConfigTask.class, id = "3366caab2f284595b1e20974a6aeff14")
    public Response<String> submitBmcConfig(ConfigDataParam param) {
        return this.store.start(param.getTaskId(), param.getSubTaskIds(), param.getDevUids());
    }

    /**
     * 下发 BIOS 配置任务。
     *
     * @param param 表示配置参数的 {@link BiosConfigParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = SubmitConfigBiosInfo.class, id = "6e57122e4afe4e4991f1f7e4d637b4f3")
    public Response<String> submitBiosConfig(BiosConfigParam param) {
        return this.store.start(param.getTaskId(), param.getSubTaskIds(), param.getDevUids());
    }

    /**
     * 查询 BMC IP 对应服务器的配置信息。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param devIp 表示服务器 BMC IP 的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为服务器信息的 JSON 文本。
     */
    @Fitable(generic = QueryBmcConfigInfo.class, id = "465d0e8c93504504a848201d84102b4c")
    public Response<String> queryBmcConfig(String taskId, String devIp) {
        if (!BackendStore.isIp(devIp)) {
            return Responses.failed("Invalid IP address: " + devIp);
        }
        return this.store.allServers()
                .stream()
                .filter(server -> Objects.equals(server.getBmcIp(), devIp))
                .findFirst()
                .map(server -> BackendStore.json("uid", server.getUid(), "bmcIp", server.getBmcIp(), "model",
                        server.getModel(), "sn", server.getSn()))
                .map(Responses::success)
                .orElseGet(() -> Responses.failed("No server has the BMC IP: " + devIp));
    }

    /**
     * 校验新的 BIOS 密码：不能为空，不能与旧密码相同，至少 {@value #MIN_BIOS_PASSWORD_LENGTH} 个字符。
     *
     * @param param 表示新旧密码的 {@link BiosPassword}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = VerifyBiosPassword.class, id = "e8fc12c9fc654896889491968303bfcc")
    public Response<String> verifyBiosPassword(BiosPassword param) {
        String newPassword = param.getNewPassword();
        if (BackendStore.isBlank(newPassword)) {
            return Responses.failed("The new BIOS password cannot be empty.");
        }
        if (newPassword.equals(param.getOldPassword())) {
            return Responses.failed("The new BIOS password must differ from the old one.");
        }
        if (newPassword.length() < MIN_BIOS_PASSWORD_LENGTH) {
            return Responses.failed("The new BIOS password must have at least " + MIN_BIOS_PASSWORD_LENGTH
                    + " characters.");
        }
        return Responses.success("");
    }

    /**
     * 下发版本匹配检查任务。参数在接口中没有字段，因此只应答成功，不记录任务。
     *
     * @param params 表示检查参数的 {@link VersionCheckParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = SubmitMatchCheckTask.class, id = "5cb49e4cb22a4d7b8593b4aa8d710668")
    public Response<String> submitMatchCheck(VersionCheckParams params) {
        return Responses.success("");
    }

    /**
     * 查询可以映射的存储软件版本。
     *
     * @param taskId 表示任务标识的 {@link String}。
     * @param floatIp 表示集群浮动 IP 的 {@link String}。
     * @param devType 表示设备类型的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link MultiMappingVersions}{@code >}。
     */
    @Fitable(generic = QueryMappingVersion.class, id = "57903d4700f648289cdf5cf3f3f7c540")
    public Response<MultiMappingVersions> queryMappingVersion(String taskId, String floatIp, String devType) {
        return Responses.success(MultiMappingVersions.builder()
                .mappingVersion(Stream.of("8.1.5", "8.2.0", "8.2.1")
                        .map(version -> MappingVersion.builder()
                                .version(version)
                                .desc("Storage software " + version)
                                .needVersionMapping(true)
                                .build())
                        .collect(Collectors.toList()))
                .build());
    }
}
