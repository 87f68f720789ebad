package com.huawei.yinglong.bpm.dto;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;

import org.camunda.bpm.engine.impl.pvm.runtime.ActivityInstanceState;

public enum ProcessStatus {
    NO_START,
    RUNNING,
    PAUSE,
    FINISHED,
    SUCCEED,
    FAILED,
    ;
    /**
     * Terminal states for isEnd; PAUSE is excluded here, unlike in isEndStatus.
     */
    private static final EnumSet<ProcessStatus> END_STATUS = EnumSet.of(FAILED, FINISHED, SUCCEED);

    /**
     * Maps activity instance state codes; any unrecognised code counts as RUNNING.
     */
    public static ProcessStatus from(int instanceState) {
        if (instanceState == ActivityInstanceState.DEFAULT.getStateCode()) {
            return RUNNING;
        }
        if (instanceState == ActivityInstanceState.ENDING.getStateCode()
                || instanceState == ActivityInstanceState.SCOPE_COMPLETE.getStateCode()) {
            return SUCCEED;
        }
        if (instanceState == ActivityInstanceState.CANCELED.getStateCode()) {
            return FAILED;
        }
        return RUNNING;
    }

    /**
     * Maps process instance state names from history; unknown or null names count as RUNNING.
     */
    public static ProcessStatus from(String status) {
        if ("ACTIVE".equals(status)) {
            return RUNNING;
        }
        if ("SUSPENDED".equals(status)) {
            return PAUSE;
        }
        if ("EXTERNALLY_TERMINATED".equals(status) || "INTERNALLY_TERMINATED".equals(status)) {
            return FAILED;
        }
        if ("COMPLETED".equals(status)) {
            return FINISHED;
        }
        return RUNNING;
    }

    /**
     * Anything not RUNNING may be deleted, including PAUSE and NO_START.
     */
    public static boolean canBeDeletedStatus(ProcessStatus status) {
        return status != RUNNING;
    }

    /**
     * NO_START activities keep their status when variables are merged.
     */
    public static boolean needMergeStatus(ProcessStatus status) {
        return status != NO_START;
    }

    /**
     * Does the current status need to finish
     *
     * @param status current status
     * @return boolean
     */
    public static boolean isEndStatus(ProcessStatus status) {
        // Includes PAUSE, so a paused process counts as finished here although isEnd returns false
        // for it.
        return status == FINISHED || status == FAILED || status == PAUSE || status == SUCCEED;
    }

    /**
     * From string
     *
     * @param status        The value to query
     * @param defaultStatus The value to return when the status value cannot be matched default return value
     * @return status object
     */
    public static ProcessStatus of(String status, ProcessStatus defaultStatus) {
        // Exact, case-sensitive match on the constant name; null or unknown input yields
        // defaultStatus.
        return Arrays.stream(ProcessStatus.values())
                .filter(processStatus -> Objects.equals(processStatus.name(), status)).findFirst()
                .orElse(defaultStatus);
    }

    /**
     * if the status is end
     *
     * @return is the end
     */
    public boolean isEnd() {
        return END_STATUS.contains(this);
    }
}
