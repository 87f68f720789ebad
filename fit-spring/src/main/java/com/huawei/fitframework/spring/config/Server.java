/*
 * Collects the server identity and port settings and emits them as server arguments. accept copies
 * the fit.server properties over the fields. init fills a blank host with the local address and a
 * blank id with a generated worker id. toArgs adds each of the five values only when
 * buildOptionalArg yields one. init sets the host before the id because the generated id embeds
 * the host.
 */
package com.huawei.fitframework.spring.config;

import com.huawei.fitframework.core.common.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.env.Environment;

/**
 * 表示 Server 命令的参数配置。
 */
@Data
@Slf4j
public class Server implements CommandBuilder {
    private static final String SERVER_ID = "server.id";
    private static final String SERVER_HOST = "server.host";
    private static final String SERVER_HTTP_PORT = "server.http.port";
    private static final String SERVER_RSOCKET_PORT = "server.rsocket.port";
    private static final String SERVER_GRPC_PORT = "server.grpc.port";

    private static final String FIT_SERVER_ID = "fit.server.id";
    private static final String FIT_SERVER_HOST = "fit.server.host";
    private static final String FIT_SERVER_HTTP_PORT = "fit.server.httpPort";
    private static final String FIT_SERVER_RSOCKET_PORT = "fit.server.rsocketPort";
    private static final String FIT_SERVER_GRPC_PORT = "fit.server.grpcPort";

    private static final String USER_NAME = "user.name";
    private static final String ID_DELIMITER = "-";
    /**
     * The id suffix is the first ten characters of the UUID after its dashes are removed, taken
     * from index 0 up to 10.
     */
    private static final int END_INDEX = 10;
    private static final int BEGIN_INDEX = 0;
    private static final String ID_PREFIX = "worker-id";

    private String id;
    private String host;
    private String httpPort;
    private String rsocketPort;
    private String grpcPort;

    /**
     * 初始化 {@link Server} 类属性。
     */
    public void init() {
        this.host = this.initHost(this.host);
        this.id = this.initWorkerId(this.host, this.id);
    }

    /**
     * A null or blank host is replaced by the address InetAddress.getLocalHost reports. A lookup
     * failure is logged and rethrown as IllegalStateException, so init fails instead of leaving
     * the host unset.
     */
    private String initHost(String host) {
        if (StringUtils.isNotBlank(host)) {
            return host;
        } else {
            try {
                return InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                log.warn("Fail to get local host address.");
                throw new IllegalStateException("Fail to get local host address.", e);
            }
        }
    }

    private String initWorkerId(String host, String workerId) {
        if (StringUtils.isNotBlank(workerId)) {
            return workerId;
        } else {
            // For example, user dev on host node1 with UUID 1b4e28ba-2fa1-11d2-... yields
            // worker-id-dev-node1-1b4e28ba2f. The random part makes each generated id differ
            // between runs.
            return String.join(ID_DELIMITER,
                    ID_PREFIX,
                    System.getProperty(USER_NAME),
                    host,
                    UUID.randomUUID().toString().replaceAll(ID_DELIMITER, "").substring(BEGIN_INDEX, END_INDEX));
        }
    }

    @Override
    public List<String> toArgs() {
        List<String> args = new ArrayList<>();
        buildOptionalArg(SERVER_ID, this.id).ifPresent(args::add);
        buildOptionalArg(SERVER_HOST, this.host).ifPresent(args::add);
        buildOptionalArg(SERVER_HTTP_PORT, this.httpPort).ifPresent(args::add);
        buildOptionalArg(SERVER_RSOCKET_PORT, this.rsocketPort).ifPresent(args::add);
        buildOptionalArg(SERVER_GRPC_PORT, this.grpcPort).ifPresent(args::add);
        return args;
    }

    @Override
    public void accept(Environment env) {
        this.id = getProperty(FIT_SERVER_ID, env).orElse(this.id);
        this.host = getProperty(FIT_SERVER_HOST, env).orElse(this.host);
        this.httpPort = getProperty(FIT_SERVER_HTTP_PORT, env).orElse(this.httpPort);
        this.rsocketPort = getProperty(FIT_SERVER_RSOCKET_PORT, env).orElse(this.rsocketPort);
        this.grpcPort = getProperty(FIT_SERVER_GRPC_PORT, env).orElse(this.grpcPort);
    }
}
