/*
 * Builds a HeartbeatClient whose leave and beat functions record scene@worker strings, then drives
 * it through onlineHeartbeat, offlineHeartbeat and stop. Invalid beats never reach the beat
 * function. A scene connects once even after a refused first attempt, taking it offline twice
 * leaves once, and stop leaves the scenes still online.
 */
package com.huawei.fitframework.heartbeat.heartbeat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fit.registry.entity.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 检查心跳客户端的场景：上线时连接一次心跳服务端，重复上线不再连接，下线时离开一次，停止时使其余场景下线。
 */
class HeartbeatClientTest {
    private static final Address REGISTRY = Address.builder().id("worker-a").host("127.0.0.1").port(8080).build();

    private final List<String> beats = new ArrayList<>();
    private final List<String> leaves = new ArrayList<>();
    /**
     * Returned by the beat function, so setting it to false makes the server refuse the
     * connection.
     */
    private boolean serverAnswer = true;
    private final HeartbeatClient client = new HeartbeatClient((beatInfos, address) -> {
        beatInfos.forEach(beatInfo -> this.leaves.add(beatInfo.getSceneType() + "@" + address.getId()));
        return true;
    }, (beatInfos, address) -> {
        beatInfos.forEach(beatInfo -> this.beats.add(beatInfo.getSceneType() + "@" + address.getId()));
        return this.serverAnswer;
    }, () -> REGISTRY, 3);

    @Test
    void shouldConnectOnceWhenSceneGoesOnline() {
        // null, a blank scene type and a zero interval are all rejected without any call to the
        // server, so beats stays empty.
        assertFalse(this.client.onlineHeartbeat(null));
        assertFalse(this.client.onlineHeartbeat(beat(" ", 3000L)));
        assertFalse(this.client.onlineHeartbeat(beat("fit_registry", 0L)));
        assertTrue(this.beats.isEmpty());

        // The refused call still adds fit_registry to beats. The later call with 5000 then neither
        // connects again nor returns true, and only the new scene other is accepted.
        this.serverAnswer = false;
        assertFalse(this.client.onlineHeartbeat(beat("fit_registry", 3000L)));
        this.serverAnswer = true;
        assertFalse(this.client.onlineHeartbeat(beat("fit_registry", 5000L)));
        assertTrue(this.client.onlineHeartbeat(beat("other", 3000L)));
        assertEquals(Arrays.asList("fit_registry@worker-a", "other@worker-a"), this.beats);
    }

    @Test
    void shouldLeaveOnceWhenSceneGoesOfflineAndLeaveTheRestOnStop() {
        this.client.onlineHeartbeat(beat("fit_registry", 3000L));
        this.client.onlineHeartbeat(beat("other", 3000L));

        // Both offline calls return true, yet leaves gets fit_registry only once. stop then leaves
        // other, the one scene still online.
        assertTrue(this.client.offlineHeartbeat(beat("fit_registry", 3000L)));
        assertTrue(this.client.offlineHeartbeat(beat("fit_registry", 3000L)));
        this.client.stop();
        assertEquals(Arrays.asList("fit_registry@worker-a", "other@worker-a"), this.leaves);
    }

    /**
     * Fixes the alive time at 30000, so tests vary only the scene type and interval.
     */
    private static BeatInfo beat(String sceneType, long interval) {
        return BeatInfo.builder().sceneType(sceneType).interval(interval).aliveTime(30000L).build();
    }
}
