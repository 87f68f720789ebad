/*
 * Holds the process variable names that the DTOs and services share, such as status, progress and
 * context, plus the process definition keys allowed to run in parallel.
 */
package com.huawei.yinglong.bpm.constant;

import java.util.Collections;
import java.util.List;

/**
 * big-data-bpm constants
 */
public final class BpmConstants {
    public static final String PROCESS_STATUS_VAR = "status";
    public static final String PROCESS_READONLY_STATUS = "readonly";
    public static final String PROCESS_CRATE_OPERATE_TYPE = "Create";

    public static final String PROCESS_START_TIME_VAR = "startTime";
    public static final String PROCESS_END_TIME_VAR = "endTime";
    public static final String PROCESS_PROGRESS_VAR = "progress";
    public static final String ACTIVITY_RESULT_VAR = "activityResult";
    public static final String ACTIVITY_STATUS_VAR = "activityStatus";
    public static final String PROCESS_CONTEXT_VAR = "context";
    public static final String ACTIVITY_CONDITION_VAR = "conditionVar";
    public static final String OPERATE_CMD_VAR = "operateCmd";
    public static final String ACTIVITY_PAUSE_VAR = "pause";
    /**
     * Collections.singletonList is immutable, so this list holds exactly one key and any add call
     * throws UnsupportedOperationException.
     */
    public static final List<String> ALLOW_PARALLEL_PROCESS_DEFINITION_KEYS = Collections.singletonList(
            "virtualization-deploy"
    );

    /**
     * The private constructor throws, so no instance can be created, even through reflection.
     */
    private BpmConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static final String ACTIVITY_TIME = "activityTime";
}
