/*
 * Tests how backend overview DTOs map to the tool's node results. It covers EvaluationActiveResult
 * for storage, hardware and both combined, InspectionActiveResult, VersionCheckActiveResult, and
 * the progress and status merge of CollectActiveResult. The helpers at the bottom build storage
 * task overviews, device rows with sn "sn-"+ip, hardware rows with sn "hw-"+ip, and expected
 * statistics. Each case checks the overall status, the progress, the per-device rows and the
 * counts.
 */
package com.huawei.yinglong.distributed.expansion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.yinglong.distributed.entity.ResultStatus;
import com.huawei.yinglong.distributed.expansion.entity.EvaluationActiveResult;
import com.huawei.yinglong.distributed.expansion.entity.EvaluationType;
import com.huawei.yinglong.distributed.expansion.entity.vo.ClusterEvaluationOverviewVo;
import com.huawei.yinglong.distributed.hardware.entity.CollectActiveResult;
import com.huawei.yinglong.distributed.inspection.entity.InspectionActiveResult;
import com.huawei.yinglong.distributed.inspection.entity.VersionCheckActiveResult;
import com.huawei.yinglong.drop.entity.task.entity.entity.TaskStatistics;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.HardwareEvaluationOverview;
import com.huawei.yinglong.river.expansion.storage.distribution.expansion.entity.MultiHardwareEvaluationOverview;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.CollectDevOverViewDTO;
import com.huawei.yinglong.river.infocollect.storage.distribution.collect.entity.MultiCollectDevOverViewDTO;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.CheckdDevOverviewDTO;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.TaskOverviewDTO;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * 后端概览到节点结果的状态映射测试：扩容评估（存储、硬件、两者按 IP 合并）、巡检、版本检查与信息采集。
 */
class EvaluationStatusMappingTest {
    @Test
    void shouldTakeSingleTypeStatusFromTaskAndCountDevicesWithUnknownAsFailed() {
        // For a single type, the overall status and progress come from the task itself: running
        // and 40. Per device, success counts as success, running counts as running and the unknown
        // "odd" counts as failed, giving success 1, failed 1, waiting 0, running 1. The odd text
        // is kept verbatim on its row.
        TaskOverviewDTO storage = storage(40, "running", device("10.0.0.1", 100, "success"),
                device("10.0.0.2", 20, "running"), device("10.0.0.3", 0, "odd"));
        EvaluationActiveResult result = EvaluationActiveResult.buildActiveResult(EvaluationType.STORAGE, storage, null);
        assertEquals(ResultStatus.RUNNING, result.getStatus());
        assertEquals(40, result.getProgress());
        assertEquals(statistics(1, 1, 0, 1), result.getTaskStatistics());
        assertEquals("odd", result.getOverviews().get(2).getStatus());

        // An unreadable task status such as "nonsense" maps the overall result to WAITED, while a
        // "pass" device counts as one success.
        MultiHardwareEvaluationOverview hardware = hardware(100, "nonsense", hardware("10.0.0.1", 100, "pass"));
        result = EvaluationActiveResult.buildActiveResult(EvaluationType.HARDWARE, null, hardware);
        assertEquals(ResultStatus.WAITED, result.getStatus());
        assertEquals(statistics(1, 0, 0, 0), result.getTaskStatistics());
    }

    @Test
    void shouldMergeBothEvaluationsPerIpOfStorageDevices() {
        TaskOverviewDTO storage = storage(75, "running", device("10.0.0.1", 100, "success"),
                device("10.0.0.2", 50, "running"));
        MultiHardwareEvaluationOverview hardware = hardware(100, "part_success",
                hardware("10.0.0.2", 100, "failed"), hardware("10.0.0.1", 100, "success"));
        EvaluationActiveResult result = EvaluationActiveResult.buildActiveResult(EvaluationType.ALL, storage, hardware);
        ClusterEvaluationOverviewVo first = result.getOverviews().get(0);
        assertEquals("10.0.0.1", first.getIp());
        assertEquals("sn-10.0.0.1", first.getSn());
        assertEquals("success", first.getStatus());
        ClusterEvaluationOverviewVo second = result.getOverviews().get(1);
        assertEquals(75, second.getProgress());
        assertEquals("running", second.getStatus());
        assertEquals(87.5, result.getProgress());
        assertEquals(ResultStatus.RUNNING, result.getStatus());
        assertEquals(statistics(1, 0, 0, 1), result.getTaskStatistics());

        storage.getOverviews().get(1).setStatus("success");
        result = EvaluationActiveResult.buildActiveResult(EvaluationType.ALL, storage, hardware);
        assertEquals("part_success", result.getOverviews().get(1).getStatus());
        assertEquals(ResultStatus.PART_SUCCESS, result.getStatus());
        assertEquals(statistics(1, 1, 0, 0), result.getTaskStatistics());
    }

    @Test
    void shouldMapInspectionVersionCheckAndCollectionOverviews() {
        // The uppercase task status "SUCCESS" still maps to SUCCESS, and the not_pass device
        // counts as failed, giving success 1, failed 1.
        InspectionActiveResult inspection = InspectionActiveResult.buildInspectionActiveResult(
                storage(100, "SUCCESS", device("10.0.0.1", 100, "success"), device("10.0.0.2", 100, "not_pass")));
        assertEquals(ResultStatus.SUCCESS, inspection.getStatus());
        assertEquals(statistics(1, 1, 0, 0), inspection.getTaskStatistics());

        // The running task maps to RUNNING. The running device counts as running and the waited
        // device counts as waiting, giving waiting 1, running 1.
        VersionCheckActiveResult versionCheck = VersionCheckActiveResult.buildVersionCheckActiveResult(
                hardware(50, "running", hardware("10.0.0.1", 50, "running"), hardware("10.0.0.2", 0, "waited")));
        assertEquals(ResultStatus.RUNNING, versionCheck.getStatus());
        assertEquals(statistics(0, 0, 1, 1), versionCheck.getTaskStatistics());

        // Progress is (100 + 50) / 2 = 75. Statuses success and null merge to PART_SUCCESS, and an
        // empty device list merges to WAITED.
        MultiCollectDevOverViewDTO collect = new MultiCollectDevOverViewDTO(Arrays.asList(
                new CollectDevOverViewDTO(100.0, "success"), new CollectDevOverViewDTO(50.0, null)));
        assertEquals(75, CollectActiveResult.calcProgress(collect));
        assertEquals(ResultStatus.PART_SUCCESS, CollectActiveResult.mergeStatus(collect));
        assertEquals(ResultStatus.WAITED,
                CollectActiveResult.mergeStatus(new MultiCollectDevOverViewDTO(Collections.emptyList())));
    }

    private static TaskOverviewDTO storage(double progress, String status, CheckdDevOverviewDTO... devices) {
        return new TaskOverviewDTO(progress, status, Arrays.asList(devices));
    }

    private static CheckdDevOverviewDTO device(String ip, double progress, String status) {
        return CheckdDevOverviewDTO.builder().ip(ip).sn("sn-" + ip).hostName("host").model("model").version("8.2.0")
                .progress(progress).status(status).build();
    }

    private static MultiHardwareEvaluationOverview hardware(double progress, String status,
            HardwareEvaluationOverview... overviews) {
        return new MultiHardwareEvaluationOverview(Arrays.asList(overviews), progress, status);
    }

    private static HardwareEvaluationOverview hardware(String ip, double progress, String status) {
        return HardwareEvaluationOverview.builder().ip(ip).sn("hw-" + ip).progress(progress).status(status).build();
    }

    /**
     * The arguments map in order to successNum, failedNum, noExecutedNum (waiting) and runningNum.
     */
    private static TaskStatistics statistics(int success, int failed, int waiting, int running) {
        return TaskStatistics.builder().successNum(success).failedNum(failed).noExecutedNum(waiting)
                .runningNum(running).build();
    }
}
