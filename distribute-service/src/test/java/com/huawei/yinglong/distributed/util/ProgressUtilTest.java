/*
 * Tests ProgressUtil.averageProgress: (0+50+100)/3 = 50 and (25+100)/2 = 62.5.
 */
package com.huawei.yinglong.distributed.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * 为 {@link ProgressUtil} 提供测试：进度为各设备进度的平均值，没有设备时为 0。
 */
class ProgressUtilTest {
    @Test
    void shouldAverageProgressesAndGiveZeroForNone() {
        assertEquals(50.0, ProgressUtil.averageProgress(Arrays.asList(0.0, 50.0, 100.0)));
        assertEquals(62.5, ProgressUtil.averageProgress(Arrays.asList(25.0, 100.0)));
        // An empty list gives 0.0 rather than a division by zero.
        assertEquals(0.0, ProgressUtil.averageProgress(Collections.emptyList()));
    }
}
