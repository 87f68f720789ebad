/*
 * Converts cached Server entries into ServerDto views with an id, model, product name, BMC and OS
 * addresses, user names, auth states, CPU architecture and serial number, one at a time or for a
 * whole list. Lombok supplies getters and a builder and no setters, so a built DTO is not changed
 * through this class.
 */
package com.huawei.yinglong.distributed.deploy.entity;

import com.huawei.yinglong.river.devicemanager.storage.distribution.auth.entity.AuthStatus;
import com.huawei.yinglong.river.devicemanager.storage.distribution.devicecache.entity.Server;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Getter;

/**
 * serverDto
 * @className: ServerDto
 *
 */
@Getter
@Builder
public class ServerDto {
    private String id;
    private String serverType;
    private String serverName;
    private String bmcIp;
    private String bmcUserName;
    private AuthStatus bmcAuthStatus;
    private String osIp;
    private String osUserName;
    private String cpuArchitecture;
    private String sn;
    private AuthStatus osAuthStatus;

    /**
     * 构建ServerDto
     *
     * @param serverDo 从cache查询出来的server
     * @return ServerDto
     */
    public static ServerDto buildServerDto(Server serverDo) {
        // The Server uid becomes id, the model becomes serverType and the product name becomes
        // serverName. A missing login user or OS user yields an empty user name rather than null,
        // but every other field is copied as it is, nulls included.
        return ServerDto
                .builder()
                .id(serverDo.getUid())
                .serverType(serverDo.getModel())
                .serverName(serverDo.getProductName())
                .bmcIp(serverDo.getBmcIp())
                .bmcUserName(serverDo.getLoginUser() == null ? "" : serverDo.getLoginUser().getName())
                .bmcAuthStatus(serverDo.getBmcAuthStatus())
                .osIp(serverDo.getOsIp())
                .osUserName(serverDo.getOsUser() == null ? "" : serverDo.getOsUser().getName())
                .osAuthStatus(serverDo.getOsAuthStatus())
                .cpuArchitecture(serverDo.getCpuArchitecture())
                .sn(serverDo.getSn())
                .build();
    }

    /**
     * 构建ServerDto列表
     *
     * @param serverDos 从cache查询出来的server列表
     * @return List<ServerDto>
     */
    public static List<ServerDto> buildServerDto(List<Server> serverDos) {
        // Applies the single-server conversion to each element and keeps the list order. An empty
        // list gives an empty list, and a null list throws.
        return serverDos.stream().map(ServerDto::buildServerDto).collect(Collectors.toList());
    }
}
