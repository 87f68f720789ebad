/*
 * Takes the arithmetic mean of progress values; an empty list gives 0 instead of failing.
 */
package com.huawei.yinglong.distributed.util;

import java.util.List;

public class ProgressUtil {

    public static double averageProgress(List<Double> progresses) {
        return progresses.stream().mapToDouble(Double::doubleValue)
            .average()
            .orElse(0);
    }
}
