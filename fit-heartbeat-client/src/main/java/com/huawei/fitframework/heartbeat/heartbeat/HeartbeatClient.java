/*
 * Keeps a heartbeat alive for each registered scene against the heartbeat server address returned
 * by the registry lookup. onlineHeartbeat validates a BeatInfo and stores a BeatStatus under its
 * scene type. A single daemon scheduler thread then re-sends every stored scene's beat, setting
 * the alive flag on success and clearing it once aliveTime passes without one. offlineHeartbeat
 * removes the scene and sends a leave call. On plugin stop the scheduler is shut down and awaited
 * within terminateTimeout seconds, then the remaining scenes are taken offline.
 */
package com.huawei.fitframework.heartbeat.heartbeat;

import com.huawei.fit.heartbeat.Heartbeat;
import com.huawei.fit.heartbeat.Leave;
import com.huawei.fit.heartbeat.OfflineHeartbeat;
import com.huawei.fit.heartbeat.OnlineHeartbeat;
import com.huawei.fit.heartbeat.entity.BeatInfo;
import com.huawei.fit.registry.entity.Address;
import com.huawei.fit.sdk.system.GetRegistryMatchedAddress;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.FitableSuite;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.runtime.PluginActivator;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PostConstruct;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 定期发送心跳的组件
 */
@Slf4j
@FitableSuite
public class HeartbeatClient implements PluginActivator {
    private static final String HEARTBEAT_CLIENT = "heartbeat-client";

    private final Leave leave;
    private final Heartbeat heartbeat;
    private final GetRegistryMatchedAddress getRegistryMatchedAddress;
    /**
     * Keyed by scene type; written by caller threads through online and offline calls and read by
     * the scheduler thread, which is why a concurrent map is used.
     */
    private final Map<String, BeatStatus> sceneTypeBeatStatusMap = new ConcurrentHashMap<>();
    private final ScheduledExecutorService heartbeatScheduler;
    /**
     * Seconds that stop waits for the stop task before cancelling it.
     */
    private final long terminateTimeout;

    public HeartbeatClient(@Fit Leave leave, @Fit(retry = 1) Heartbeat heartbeat,
            @Fit GetRegistryMatchedAddress getRegistryMatchedAddress,
            @Value("${heartbeat.terminate.timeout}") final long terminateTimeout) {
        this.leave = leave;
        this.heartbeat = heartbeat;
        this.getRegistryMatchedAddress = getRegistryMatchedAddress;
        // The configured timeout is checked to be above zero before it is stored.
        this.terminateTimeout = Validation.greaterThan(terminateTimeout, 0L,
                "terminateTimeout should greater than 0 seconds. [terminateTimeout={0}]", terminateTimeout);
        // A daemon thread does not keep the JVM running, and having one thread means two
        // keep-alive rounds never overlap.
        this.heartbeatScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            thread.setName(HEARTBEAT_CLIENT);
            return thread;
        });
    }

    @PostConstruct
    public void init() {
        log.info("Start scheduled task to heart beat. [initDelay=0 second, period=1 second]");
        // With a fixed delay, each round starts one second after the previous one finishes, so one
        // slow server call delays the beats of every scene.
        this.heartbeatScheduler.scheduleWithFixedDelay(this::keepAlive, 0, 1, TimeUnit.SECONDS);
    }

    @Fitable(id = "e991e18ff184414eb7fe28fc27fad833", generic = OnlineHeartbeat.class)
    public boolean onlineHeartbeat(BeatInfo beatInfo) {
        if (isBeatInfoInvalid(beatInfo)) {
            log.warn("Fail to online heartbeat.");
            return false;
        }
        // The server is contacted here only when the scene type is new. ConcurrentHashMap runs
        // this function while holding that key's bin, so a concurrent online call for the same
        // scene waits for the remote call to finish.
        BeatStatus beatStatus = this.sceneTypeBeatStatusMap.computeIfAbsent(beatInfo.getSceneType(), key -> {
            BeatStatus status = new BeatStatus(this.connect(beatInfo));
            status.setBeatInfo(beatInfo);
            return status;
        });
        // A repeated online call for a known scene only replaces its BeatInfo without
        // reconnecting, and returns the alive flag set by the first connect or the latest
        // keep-alive round.
        beatStatus.setBeatInfo(beatInfo);
        log.info("Online heartbeat: {}. [sceneType={}]", beatStatus.isAlive(), beatInfo.getSceneType());
        return beatStatus.isAlive();
    }

    @Fitable(id = "2d71fa04fb9e4124ade61e8e027d1ee1", generic = OfflineHeartbeat.class)
    public boolean offlineHeartbeat(BeatInfo beatInfo) {
        if (isBeatInfoInvalid(beatInfo)) {
            log.warn("Fail to offline heartbeat.");
            return false;
        }
        // Removing first stops the scheduler from beating this scene before leave is sent. An
        // unknown scene counts as success and the server is not called.
        BeatStatus beatStatus = this.sceneTypeBeatStatusMap.remove(beatInfo.getSceneType());
        if (beatStatus == null) {
            log.info("Offline heartbeat successfully: scene has already been removed. [sceneType={}]",
                    beatInfo.getSceneType());
            return true;
        }
        boolean ret = this.disconnect(beatInfo);
        log.info("Offline heartbeat: {}. [sceneType={}]", ret, beatInfo.getSceneType());
        return ret;
    }

    /**
     * Returns true when the info must be rejected. A null or negative initDelay is not rejected
     * but reset to 0 on the caller's object. Example: interval 0 or aliveTime -1 makes it invalid;
     * initDelay -5 becomes 0 and passes.
     */
    private boolean isBeatInfoInvalid(BeatInfo beatInfo) {
        if (beatInfo == null) {
            log.warn("Beat info is invalid: no beat info.");
            return true;
        }
        if (StringUtils.isBlank(beatInfo.getSceneType())) {
            log.warn("Beat info is invalid: no scene type.");
            return true;
        }
        if (beatInfo.getInitDelay() == null || beatInfo.getInitDelay() < 0) {
            log.info("Incorrect init-delay of BeatInfo occurs when online heartbeat, reset it to 0. [initDelay={}]",
                    beatInfo.getInitDelay());
            beatInfo.setInitDelay(0L);
        }
        if (beatInfo.getInterval() == null || beatInfo.getInterval() <= 0) {
            log.warn("Beat info is invalid: incorrect interval. [interval={}]", beatInfo.getInterval());
            return true;
        }
        if (beatInfo.getAliveTime() == null || beatInfo.getAliveTime() <= 0) {
            log.warn("Beat info is invalid: incorrect alive time. [aliveTime={}]", beatInfo.getAliveTime());
            return true;
        }
        return false;
    }

    private void keepAlive() {
        // Map views are weakly consistent, so a scene added or removed during a round may or may
        // not be beaten in that round.
        this.sceneTypeBeatStatusMap.values().stream().filter(Objects::nonNull).forEach(this::keepAlive);
    }

    /**
     * A success records the current time and marks the scene alive. A failure clears the flag only
     * when the scene was alive and aliveTime has elapsed since the last success. A scene that
     * never connected stays not alive without a timeout check.
     */
    private void keepAlive(BeatStatus beatStatus) {
        // 保持心跳
        if (this.connect(beatStatus.getBeatInfo())) {
            beatStatus.setLastAliveTime(System.currentTimeMillis());
            if (!beatStatus.isAlive()) {
                // 场景上线
                beatStatus.setAlive(true);
            }
        } else if (beatStatus.isAlive() && this.isTimedOut(beatStatus)) {
            // 场景掉线
            beatStatus.setAlive(false);
        }
    }

    /**
     * 判断场景是否超时。
     *
     * @param beatStatus 表示场景心跳状态的 {@link BeatStatus}。
     * @return 若场景超时返回 {@code true}，否则返回 {@code false}。
     */
    private boolean isTimedOut(BeatStatus beatStatus) {
        // Times are epoch milliseconds. For example, lastAliveTime 10000 and aliveTime 5000 means
        // the scene times out once the clock passes 15000. A status that has never connected
        // successfully keeps lastAliveTime 0.
        return (beatStatus.getLastAliveTime() + ObjectUtils.nullIf(beatStatus.getBeatInfo().getAliveTime(), 0L))
                < System.currentTimeMillis();
    }

    /**
     * Sends this single BeatInfo to a freshly resolved address. A null reply counts as failure,
     * and any exception is logged and turned into false so it never reaches the scheduler thread
     * or the caller.
     */
    private boolean connect(BeatInfo beatInfo) {
        try {
            log.info("Prepare to connect with heartbeat server. [sceneType={}]", beatInfo.getSceneType());
            boolean ret = ObjectUtils.nullIf(this.heartbeat.process(Collections.singletonList(beatInfo), getAddress()),
                    false);
            if (ret) {
                log.info("Connect with heartbeat server successfully. [sceneType={}]", beatInfo.getSceneType());
            } else {
                log.warn("Fail to connect with heartbeat server. [sceneType={}]", beatInfo.getSceneType());
            }
            return ret;
        } catch (Exception e) {
            log.error("Fail to connect with heartbeat server: {}.", ExceptionUtils.getReason(e));
            log.debug("Fail to connect with heartbeat server.", e);
            return false;
        }
    }

    /**
     * Same pattern as connect, but through the leave service, and used only when a scene goes
     * offline.
     */
    private boolean disconnect(BeatInfo beatInfo) {
        try {
            log.info("Prepare to disconnect with heartbeat server. [sceneType={}]", beatInfo.getSceneType());
            boolean ret = ObjectUtils.nullIf(this.leave.process(Collections.singletonList(beatInfo), getAddress()),
                    false);
            if (ret) {
                log.info("Disconnect with heartbeat server successfully. [sceneType={}]", beatInfo.getSceneType());
            } else {
                log.warn("Fail to disconnect with heartbeat server. [sceneType={}]", beatInfo.getSceneType());
            }
            return ret;
        } catch (Exception e) {
            log.error("Fail to disconnect with heartbeat server: {}.", ExceptionUtils.getReason(e));
            log.debug("Fail to disconnect with heartbeat server.", e);
            return false;
        }
    }

    /**
     * Resolved on every call with no caching, so each beat goes to whatever address the registry
     * lookup returns at that moment.
     */
    private Address getAddress() {
        return this.getRegistryMatchedAddress.process();
    }

    /**
     * Nothing to do here because scheduling already starts in init.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Running the stop task on its own thread lets the whole wait be bounded by
        // terminateTimeout. On timeout the task is interrupted through cancel, and the finally
        // block releases the helper thread in every case.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> future = executor.submit(this::stopTask);

        try {
            future.get(this.terminateTimeout, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException e) {
            log.warn("Fail to execute stop task from heart client: {}.", ExceptionUtils.getReason(e));
        } catch (TimeoutException e) {
            log.warn("Fail to execute stop task from heart client: task was timeout.");
            future.cancel(true);
        } finally {
            executor.shutdownNow();
        }
    }

    private void stopTask() {
        // shutdownNow drops pending rounds and interrupts a running one.
        this.heartbeatScheduler.shutdownNow();

        boolean awaitTermination;
        try {
            // The wait is effectively unbounded here and relies on the bound in stop. Waiting
            // ensures no keep-alive round can beat a scene after its leave call. If interrupted,
            // for example by cancel, the method returns and no scene is taken offline.
            awaitTermination = this.heartbeatScheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            log.warn("Fail to execute stop task from heart client: await termination was interrupted.", e);
            return;
        }

        if (!awaitTermination) {
            log.warn("Fail to execute stop task from heart client: await termination was timeout.");
        }

        log.info("Start to offline heartbeat.");
        this.offlineAllHeartbeats();
        log.info("Success to offline heartbeat.");
    }

    private void offlineAllHeartbeats() {
        // Each offlineHeartbeat call removes its entry during this iteration, which
        // ConcurrentHashMap iterators tolerate.
        this.sceneTypeBeatStatusMap.values().forEach(beatStatus -> this.offlineHeartbeat(beatStatus.getBeatInfo()));
    }

    @Data
    private static class BeatStatus {
        private BeatInfo beatInfo;
        private boolean alive;
        private long lastAliveTime;

        /**
         * Only the alive flag and lastAliveTime are set here. beatInfo is assigned afterwards, and
         * lastAliveTime starts at now when alive, otherwise at 0.
         */
        public BeatStatus(boolean isAlive) {
            this.alive = isAlive;
            this.lastAliveTime = isAlive ? System.currentTimeMillis() : 0L;
        }
    }
}
