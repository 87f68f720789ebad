/*
 * Drives one RegistryServer through register, query and unregister calls on the same echo fitable
 * and reads back the worker ids grouped per application instance. The helpers fix the genericable
 * and fitable ids, so only the fitable version and the worker id vary between calls.
 */
package com.huawei.fitframework.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.Application;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.ApplicationInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableInstance;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * 检查注册中心按服务实现的标识和版本登记工作器、查询其地址，并在工作器反注册后移除它们。
 */
class RegistryServerTest {
    private static final Fitable ECHO = fitable("1.0.0");
    private static final Application FIT = Application.builder().name("fit").nameVersion("v1").build();

    private final RegistryServer server = new RegistryServer();

    @Test
    void shouldQueryRegisteredWorkersUntilEachUnregisters() {
        List<FitableMeta> metas = Collections.singletonList(FitableMeta.builder().fitable(ECHO).formats(
                Collections.singletonList(1)).build());
        this.server.registerFitables(metas, worker("worker-a"), FIT);
        this.server.registerFitables(metas, worker("worker-b"), FIT);
        // Registering worker-b a second time must not duplicate it in the query result.
        this.server.registerFitables(metas, worker("worker-b"), FIT);
        // A different application, which gets its own application instance in the result.
        this.server.registerFitables(metas, worker("worker-c"), Application.builder().name("other").build());

        // The repeated ECHO is answered once, and the fitable with a null version, which is a
        // different key, is not answered at all.
        List<FitableInstance> found = this.server.queryFitablesAddresses(Arrays.asList(ECHO, ECHO, fitable(null)),
                "worker-x");
        assertEquals(1, found.size());
        assertEquals(ECHO, found.get(0).getFitable());
        // Workers are grouped by application in registration order: worker-a and worker-b under
        // fit, then worker-c under other.
        assertEquals(Arrays.asList(Arrays.asList("worker-a", "worker-b"), Collections.singletonList("worker-c")),
                workerIds(found.get(0)));

        this.server.unregisterFitables(Collections.singletonList(ECHO), "worker-a");
        this.server.unregisterFitables(Collections.singletonList(ECHO), "worker-c");
        // Removing worker-c empties its application, which then drops out of the result rather
        // than showing an empty list.
        assertEquals(Collections.singletonList(Collections.singletonList("worker-b")),
                workerIds(this.server.queryFitablesAddresses(Collections.singletonList(ECHO), null).get(0)));

        this.server.unregisterFitables(Collections.singletonList(ECHO), "worker-b");
        // Once the last worker is gone, the fitable itself drops out of the query result.
        assertTrue(this.server.queryFitablesAddresses(Collections.singletonList(ECHO), null).isEmpty());
    }

    private static Fitable fitable(String fitableVersion) {
        return Fitable.builder()
                .genericableId("c5d8ed286bfe432c9dac06b2d956c956")
                .genericableVersion("1.0.0")
                .fitableId("ce19c4ff5053409daa6cfc7b0875439b")
                .fitableVersion(fitableVersion)
                .build();
    }

    private static Worker worker(String id) {
        // Every worker gets the same expire of 30 and the same environment, so workers differ only
        // by id.
        return Worker.builder().id(id).expire(30).environment("local").build();
    }

    private static List<List<String>> workerIds(FitableInstance instance) {
        return instance.getApplicationInstances()
                .stream()
                .map(ApplicationInstance::getWorkers)
                .map(workers -> workers.stream().map(Worker::getId).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }
}
