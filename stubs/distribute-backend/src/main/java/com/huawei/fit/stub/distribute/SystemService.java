/*
 * 替代说明：本文件替代存储后端的操作系统安装相关服务（SystemInstall、SystemInstallVerify、QueryCpuArchitecture、
 * GetDeployToolsTimeZone），后端不在本工程中；这里只检查镜像文件存在并在内存中记录安装任务，进度随查询前进，
 * 不向任何服务器安装系统。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.QueryCpuArchitecture;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.SystemInstallVerify;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.CpuArchitectureParam;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.InstallVerifyParam;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;
import com.huawei.yinglong.river.system.installationn.storage.distribution.SystemInstall;
import com.huawei.yinglong.river.system.storage.distribution.GetDeployToolsTimeZone;
import com.huawei.yinglong.river.system.storage.distribution.entity.SystemInstallationParams;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 表示操作系统安装相关服务的替身。
 */
@FitableSuite
public class SystemService {
    private final BackendStore store;

    /**
     * 使用内存数据初始化 {@link SystemService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public SystemService(BackendStore store) {
        this.store = store;
    }

    /**
     * 下发操作系统安装任务。至少给出一个镜像文件，给出的镜像文件须存在。
     *
     * @param params 表示安装参数的 {@link SystemInstallationParams}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为任务标识。
     */
    @Fitable(generic = SystemInstall.class, id = "15984c9b50204c5d94ef43dca402d1ac")
    public Response<String> install(SystemInstallationParams params) {
        if (BackendStore.isBlank(params.getIsoX86Path()) && BackendStore.isBlank(params.getIsoArmPath())) {
            return Responses.failed("No operating system image is given.");
        }
        String missing = Stream.of(params.getIsoX86Path(), params.getIsoArmPath())
                .filter(path -> !BackendStore.isBlank(path))
                .map(BackendStore::checkFile)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (missing != null) {
            return Responses.failed(missing);
        }
        return this.store.start(params.getTaskId(), params.getSubTaskIds(), params.getDevIds());
    }

    /**
     * 安装前的校验。参数在接口中没有字段，因此只应答成功。
     *
     * @param param 表示校验参数的 {@link InstallVerifyParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = SystemInstallVerify.class, id = "72a85c02042e439fa4f1a441ea50d2b8")
    public Response<String> verify(InstallVerifyParam param) {
        return Responses.success("");
    }

    /**
     * 查询服务器的 CPU 架构：已保存的服务器的架构，以逗号分隔。
     *
     * @param param 表示查询参数的 {@link CpuArchitectureParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = QueryCpuArchitecture.class, id = "0e8a7344f67a42dab403e998c06971dd")
    public Response<String> queryCpuArchitecture(CpuArchitectureParam param) {
        // param is ignored, so the result joins the architectures of every saved server rather
        // than only those the query names.
        return Responses.success(this.store.allServers()
                .stream()
                .map(Server::getCpuArchitecture)
                .filter(architecture -> !BackendStore.isBlank(architecture))
                .distinct()
                .collect(Collectors.joining(",")));
    }

    /**
     * 查询部署工具所在机器的时区。
     *
     * @param scene 表示产品场景的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为时区的 JSON 文本。
     */
    @Fitable(generic = GetDeployToolsTimeZone.class, id = "52becad553144d4d9a16a77de7a84067")
    public Response<String> queryTimeZone(String scene) {
        // scene is ignored, so every scene gets the default zone of the JVM that runs this stub.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        return Responses.success(BackendStore.json("timeZone", now.getZone().getId(), "offset",
                now.getOffset().getId()));
    }
}
