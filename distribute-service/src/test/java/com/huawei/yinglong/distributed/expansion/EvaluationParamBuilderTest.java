/*
 * Tests how an expansion evaluation request becomes backend parameters. It covers the storage-only
 * and hardware-only flags on EvaluationParams, the storage inspection request and the hardware
 * evaluation request built by EvaluationParamBuilder, and the ID and scene of
 * ParseExpansionConfigParams. Every EvaluationParams comes from the params helper: task p1,
 * clusters c1 and c2, versions 8.2.0 and 8.1.5, and evaluation items taken from its arguments.
 */
package com.huawei.yinglong.distributed.expansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.yinglong.distributed.expansion.entity.request.EvaluationParams;
import com.huawei.yinglong.distributed.expansion.entity.request.ParseExpansionConfigParams;
import com.huawei.yinglong.distributed.expansion.util.EvaluationParamBuilder;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.ClusterEvaluationParams;
import com.huawei.yinglong.river.deploy.storage.distribution.deployhelper.entity.entity.MultiTaskParam;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckDevParams;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.StartInspectParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * 扩容评估参数规则的测试：评估项的判定、存储巡检与硬件评估的下发参数、扩容配置的解析 ID。
 */
class EvaluationParamBuilderTest {
    @Test
    void shouldTakeOnlyASingleExactItemAsStorageOrHardwareOnly() {
        // A flag holds only when the item list is exactly one entry with that exact lowercase
        // name. "Storage" with a capital, two items, an empty list and a null list all give false.
        assertTrue(params("storage").isStorageOnly());
        assertFalse(params("storage").isHardwareOnly());
        assertTrue(params("hardware").isHardwareOnly());
        assertFalse(params("hardware", "storage").isStorageOnly());
        assertFalse(params("hardware", "storage").isHardwareOnly());
        assertFalse(params("Storage").isStorageOnly());
        assertFalse(params().isHardwareOnly());
        EvaluationParams none = params();
        none.setEvaluateItems(null);
        assertFalse(none.isStorageOnly());
    }

    @Test
    void shouldInspectEachSelectedClusterInExpansionSceneWithEmptyNodeAndItemLists() {
        // The storage inspection request carries the task id p1, the scene FsExpansion and one
        // device per selected cluster, in selection order.
        StartInspectParams storage = EvaluationParamBuilder.buildStorageParam(params("storage"));
        assertEquals("p1", storage.getTaskId());
        assertEquals("FsExpansion", storage.getScene());
        assertEquals(Arrays.asList("c1", "c2"),
                storage.getCheckDevParams().stream().map(CheckDevParams::getDevId).collect(Collectors.toList()));
        for (CheckDevParams device : storage.getCheckDevParams()) {
            // Every device gets empty node and item lists, not null.
            assertEquals(Collections.emptyList(), device.getClusterNodeIds());
            assertEquals(Collections.emptyList(), device.getItemIds());
        }
    }

    @Test
    void shouldGiveEachClusterItsMappingVersionAndTheVersionCheckOnly() {
        // The hardware request has one entry per selected cluster, in order, each with its version
        // looked up by cluster id: c1 gets 8.2.0 and c2 gets 8.1.5.
        MultiTaskParam hardware = EvaluationParamBuilder.buildHardwareParam(params("hardware", "storage"));
        assertEquals("p1", hardware.getTaskId());
        List<ClusterEvaluationParams> clusters = hardware.getClusterParams();
        assertEquals(2, clusters.size());
        assertEquals("c1", clusters.get(0).getClusterId());
        assertEquals("8.2.0", clusters.get(0).getMappingVersion());
        // When storage is also selected, each cluster runs only version_check. With hardware
        // alone, the subtask list instead holds the builder's CHECK constant.
        assertEquals(Collections.singletonList("version_check"), clusters.get(0).getSubTaskIds());
        assertEquals("c2", clusters.get(1).getClusterId());
        assertEquals("8.1.5", clusters.get(1).getMappingVersion());
        List<ClusterEvaluationParams> hardwareOnly =
                EvaluationParamBuilder.buildHardwareParam(params("hardware")).getClusterParams();
        assertEquals(Collections.singletonList(EvaluationParamBuilder.CHECK), hardwareOnly.get(1).getSubTaskIds());
    }

    @Test
    void shouldParseExpansionConfigUnderTaskOrTaskAndDeviceInCheckScene() {
        ParseExpansionConfigParams config = new ParseExpansionConfigParams();
        config.setTaskId("p1");
        // The ID is the task id alone while devId is unset or empty. Otherwise it is taskId_devId,
        // so p1 and c1 give p1_c1.
        assertEquals("p1", config.getId());
        config.setDevId("");
        assertEquals("p1", config.getId());
        config.setDevId("c1");
        assertEquals("p1_c1", config.getId());
        // The scene is check whatever the ids are.
        assertEquals("check", config.getScene());
    }

    /**
     * The versions are put through the getter into the map just set, so the builders see c1 as
     * 8.2.0 and c2 as 8.1.5. The evaluation items are exactly the arguments, and an empty list
     * when there are none.
     */
    private static EvaluationParams params(String... items) {
        EvaluationParams params = new EvaluationParams();
        params.setTaskId("p1");
        params.setSelectedClusterIds(Arrays.asList("c1", "c2"));
        params.setEvaluateItems(Arrays.asList(items));
        params.setDeviceVersion(new HashMap<>());
        params.getDeviceVersion().put("c1", "8.2.0");
        params.getDeviceVersion().put("c2", "8.1.5");
        return params;
    }
}
