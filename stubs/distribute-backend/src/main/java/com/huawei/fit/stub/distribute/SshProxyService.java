/*
 * 替代说明：本文件替代存储后端部署助手的 SSH 代理节点管理服务（AddOrModifySshNode、AddOrModifySshSubNode、DeleteNode、
 * DeleteSubNode、GetSshProxyList），后端不在本工程中；这里只在内存中保存代理节点，不经代理连接任何设备。
 */

package com.huawei.fit.stub.distribute;

import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.AddOrModifySshNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.AddOrModifySshSubNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeleteNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.DeleteSubNode;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.GetSshProxyList;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.SshProxyNodeFit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表示 SSH 代理节点管理服务的替身。
 * <p>工具以（节点标识，节点名）调用新增或修改代理节点。子节点在接口中没有字段，因此只按原样保存其列表。</p>
 */
@FitableSuite
public class SshProxyService {
    private final Map<String, SshProxyNodeFit> nodes = new LinkedHashMap<>();

    /**
     * 新增或修改代理节点，已有的子节点保留。
     *
     * @param nodeId 表示节点标识的 {@link String}。
     * @param name 表示节点名的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link Void}{@code >}。
     */
    @Fitable(generic = AddOrModifySshNode.class, id = "ca7f100e99a64935b22a39556543f8be")
    public synchronized Response<Void> addOrModifyNode(String nodeId, String name) {
        if (BackendStore.isBlank(nodeId) || BackendStore.isBlank(name)) {
            return Responses.failed("The SSH proxy node id and name cannot be empty.");
        }
        SshProxyNodeFit node = this.nodes.computeIfAbsent(nodeId, key -> SshProxyNodeFit.builder().nodeId(key).build());
        node.setName(name);
        return Responses.success(null);
    }

    /**
     * 新增或修改代理节点及其子节点列表。
     *
     * @param sshProxyNodeFit 表示代理节点的 {@link SshProxyNodeFit}。
     * @return 表示应答的 {@link Response}{@code <}{@link Void}{@code >}。
     */
    @Fitable(generic = AddOrModifySshSubNode.class, id = "735154efb0c545609b96ea89e7a41de3")
    public synchronized Response<Void> addOrModifySubNode(SshProxyNodeFit sshProxyNodeFit) {
        if (sshProxyNodeFit == null || BackendStore.isBlank(sshProxyNodeFit.getNodeId())) {
            return Responses.failed("The SSH proxy node id cannot be empty.");
        }
        SshProxyNodeFit node = this.nodes.computeIfAbsent(sshProxyNodeFit.getNodeId(),
                key -> SshProxyNodeFit.builder().nodeId(key).name(sshProxyNodeFit.getName()).build());
        node.setSubNodeList(new ArrayList<>(sshProxyNodeFit.getSubNodeList()));
        return Responses.success(null);
    }

    /**
     * 删除代理节点。
     *
     * @param proxyId 表示节点标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link Void}{@code >}。
     */
    @Fitable(generic = DeleteNode.class, id = "3f0c6d4297a8484dac26344daf1f8295")
    public synchronized Response<Void> deleteNode(String proxyId) {
        if (this.nodes.remove(proxyId) == null) {
            return Responses.failed("The SSH proxy node does not exist: " + proxyId);
        }
        return Responses.success(null);
    }

    /**
     * 删除代理节点的子节点。子节点在接口中没有标识，因此只检查代理节点存在。
     *
     * @param proxyId 表示节点标识的 {@link String}。
     * @param subProxyId 表示子节点标识的 {@link String}。
     * @return 表示应答的 {@link Response}{@code <}{@link Void}{@code >}。
     */
    @Fitable(generic = DeleteSubNode.class, id = "c8fa8bbdde464d1fa7d88b8429a7a8e6")
    public synchronized Response<Void> deleteSubNode(String proxyId, String subProxyId) {
        // subProxyId is ignored and the saved sub-node list is left as it is, so a successful
        // delete removes nothing.
        if (!this.nodes.containsKey(proxyId)) {
            return Responses.failed("The SSH proxy node does not exist: " + proxyId);
        }
        return Responses.success(null);
    }

    /**
     * 获取全部代理节点。
     *
     * @return 表示应答的 {@link Response}{@code <}{@link List}{@code <}{@link SshProxyNodeFit}{@code >>}。
     */
    @Fitable(generic = GetSshProxyList.class, id = "9f6aea530db34287ace4cb8303c540d8")
    public synchronized Response<List<SshProxyNodeFit>> list() {
        return Responses.success(new ArrayList<>(this.nodes.values()));
    }
}
