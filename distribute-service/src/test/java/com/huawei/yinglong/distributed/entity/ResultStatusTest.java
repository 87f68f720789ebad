/*
 * Tests ResultStatus in three areas: lookup by key, the classification predicates and the merging
 * of several statuses into one. Lookup ignores case and returns the given default for unknown or
 * null keys, and toString gives the lowercase key. Merge gives WAITED for an empty list and
 * RUNNING when any entry runs. Otherwise it gives SUCCESS or FAILED when all entries agree, and
 * PART_SUCCESS when success is mixed with failure or waiting.
 */
package com.huawei.yinglong.distributed.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link ResultStatus} 提供测试：按键取状态、状态的分类和多个状态的合并。
 */
class ResultStatusTest {
    @Test
    void shouldFindStatusByKeyIgnoringCase() {
        assertEquals(ResultStatus.PART_SUCCESS, ResultStatus.of("PART_success", null));
        // The key "warning" maps to the constant spelled WARING, so the key and the constant name
        // differ.
        assertEquals(ResultStatus.WARING, ResultStatus.of("warning", null));
        // Unknown keys and null keys return the supplied default, here WAITED or null.
        assertEquals(ResultStatus.WAITED, ResultStatus.of("unknown-key", ResultStatus.WAITED));
        assertNull(ResultStatus.of(null, null));
        assertEquals("not_pass", ResultStatus.NOT_PASS.toString());
    }

    @Test
    void shouldCountPartSuccessAsFailedButNotAsBmcIpFailed() {
        // PART_SUCCESS counts as failed but not as a BMC IP failure, which FAILED does trigger.
        // NOT_SUPPORT counts as both success and finished. UNKNOWN counts as failed but not
        // finished.
        assertTrue(ResultStatus.PART_SUCCESS.isFinished());
        assertTrue(ResultStatus.PART_SUCCESS.isFailed());
        assertFalse(ResultStatus.PART_SUCCESS.isBmcIpFailed());
        assertTrue(ResultStatus.FAILED.isBmcIpFailed());
        assertTrue(ResultStatus.NOT_SUPPORT.isSuccess());
        assertTrue(ResultStatus.NOT_SUPPORT.isFinished());
        assertFalse(ResultStatus.UNKNOWN.isFinished());
        assertTrue(ResultStatus.UNKNOWN.isFailed());
        assertFalse(ResultStatus.RUNNING.isFinished());
        assertTrue(ResultStatus.WAITED.isWaiting());
    }

    @Test
    void shouldMergeWaitingThenRunningThenSuccessThenFailed() {
        // An empty list merges to WAITED rather than null.
        assertEquals(ResultStatus.WAITED, ResultStatus.merge(Collections.emptyList()));
        // RUNNING takes priority even over FAILED and WAITED entries in the same list.
        assertEquals(ResultStatus.RUNNING,
                ResultStatus.merge(Arrays.asList(ResultStatus.FAILED, ResultStatus.RUNNING, ResultStatus.WAITED)));
        // SUCCESS with PASS merges to SUCCESS, and FAILED with NOT_PASS merges to FAILED, so each
        // pair falls in one class.
        assertEquals(ResultStatus.SUCCESS, ResultStatus.merge(Arrays.asList(ResultStatus.SUCCESS, ResultStatus.PASS)));
        assertEquals(ResultStatus.FAILED, ResultStatus.merge(Arrays.asList(ResultStatus.FAILED, ResultStatus.NOT_PASS)));
        // A success mixed with either a failure or a waiting entry gives PART_SUCCESS.
        assertEquals(ResultStatus.PART_SUCCESS,
                ResultStatus.merge(Arrays.asList(ResultStatus.SUCCESS, ResultStatus.FAILED)));
        assertEquals(ResultStatus.PART_SUCCESS,
                ResultStatus.merge(Arrays.asList(ResultStatus.SUCCESS, ResultStatus.WAITED)));
    }
}
