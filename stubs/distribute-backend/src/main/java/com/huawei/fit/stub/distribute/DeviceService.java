/*
 * 替代说明：本文件替代存储后端的设备管理服务（AddCluster、BmcConnectivityTest、OsConnectivityTest、QueryMultiServer、
 * QueryServer、RemoveServer、RemoveServerByClusterId），后端不在本工程中；这里只在内存中保存集群和服务器，
 * 连通性测试只检查服务器已知，不登录、不连接任何设备。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.auth.entity.StorageAuthForm;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.AddCluster;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.BmcConnectivityTest;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.OsConnectivityTest;
import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.ConnectivityTestParam;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.QueryMultiServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.QueryServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.RemoveServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.RemoveServerByClusterId;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.MultiServer;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

import java.util.Objects;
import java.util.UUID;

/**
 * 表示设备管理服务的替身。
 */
@FitableSuite
public class DeviceService {
    private final BackendStore store;

    /**
     * 使用内存数据初始化 {@link DeviceService}。
     *
     * @param store 表示内存数据的 {@link BackendStore}。
     */
    public DeviceService(BackendStore store) {
        this.store = store;
    }

    /**
     * 添加集群。管理 IP 须为 IPv4 地址，同一 IP 的集群只能添加一次。
     *
     * @param authForm 表示集群认证信息的 {@link StorageAuthForm}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}，数据为集群标识。
     */
    @Fitable(generic = AddCluster.class, id = "89aca7496069408da197e35c2c0d694b")
    public synchronized Response<String> addCluster(StorageAuthForm authForm) {
        if (!BackendStore.isIp(authForm.getIp())) {
            return Responses.failed("Invalid IP address: " + authForm.getIp());
        }
        boolean added = this.store.getClusters()
                .values()
                .stream()
                .anyMatch(form -> Objects.equals(form.getIp(), authForm.getIp()));
        if (added) {
            return Responses.failed("The cluster has been added: " + authForm.getIp());
        }
        String clusterId = UUID.randomUUID().toString();
        this.store.getClusters().put(clusterId, authForm);
        return Responses.success(clusterId);
    }

    /**
     * 测试服务器 BMC 的连通性。
     *
     * @param param 表示测试参数的 {@link ConnectivityTestParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = BmcConnectivityTest.class, id = "fd483a8219bf40d5a86722ae848334d1")
    public Response<String> testBmc(ConnectivityTestParam param) {
        return this.test(param);
    }

    /**
     * 测试服务器操作系统的连通性。
     *
     * @param param 表示测试参数的 {@link ConnectivityTestParam}。
     * @return 表示应答的 {@link Response}{@code <}{@link String}{@code >}。
     */
    @Fitable(generic = OsConnectivityTest.class, id = "81e9fba7c35843afbb70a1d519a7810d")
    public Response<String> testOs(ConnectivityTestParam param) {
        return this.test(param);
    }

    private Response<String> test(ConnectivityTestParam param) {
        if (param.getUids() == null || param.getUids().isEmpty()) {
            return Responses.failed("No server is selected.");
        }
        return param.getUids()
                .stream()
                .filter(uid -> this.store.server(uid) == null)
                .findFirst()
                .<Response<String>>map(uid -> Responses.failed("The server does not exist: " + uid))
                .orElseGet(() -> Responses.success(""));
    }

    /**
     * 查询集群的服务器。
     *
     * @param clusterId 表示集群标识或任务标识的 {@link String}。
     * @return 表示服务器的 {@link MultiServer}。
     */
    @Fitable(generic = QueryMultiServer.class, id = "37d32b88617c42c692da12b46abd3a42")
    public MultiServer queryServers(String clusterId) {
        return MultiServer.builder().server(this.store.servers(clusterId)).build();
    }

    /**
     * 查询服务器。
     *
     * @param uid 表示服务器标识的 {@link String}。
     * @return 表示服务器的 {@link Server}，不存在时为 {@code null}。
     */
    @Fitable(generic = QueryServer.class, id = "b85cad01697c43ae8a3c28005b422555")
    public Server queryServer(String uid) {
        return this.store.server(uid);
    }

    /**
     * 删除服务器。
     *
     * @param uid 表示服务器标识的 {@link String}。
     * @return 表示服务器是否存在的 {@code boolean}。
     */
    @Fitable(generic = RemoveServer.class, id = "9176600957834ba5b92309f938d87c99")
    public boolean removeServer(String uid) {
        return this.store.removeServer(uid);
    }

    /**
     * 删除集群的全部服务器。
     *
     * @param clusterId 表示集群标识或任务标识的 {@link String}。
     * @return 表示是否删除了服务器的 {@code boolean}。
     */
    @Fitable(generic = RemoveServerByClusterId.class, id = "8fd2af734207492584967efbead6844a")
    public boolean removeServers(String clusterId) {
        return this.store.servers(clusterId).stream().map(Server::getUid).filter(this.store::removeServer).count() > 0;
    }
}
