/*
 * Enumerates task and check outcomes, each tied to a lowercase text key, and classifies them
 * through fixed sets that can overlap, so one value may count as both finished and failed. Values
 * are parsed from text case-insensitively with a fallback. A list of per-item outcomes is merged
 * into one aggregate status by testing waiting, running, success and failure in that order.
 */
package com.huawei.yinglong.distributed.entity;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public enum ResultStatus {

    WAITED("waited"),

    RUNNING("running"),

    SUCCESS("success"),

    PART_SUCCESS("part_success"),

    FAILED("failed"),

    CONFIGURED("configured"),

    NOT_CONFIGURED("not_configured"),

    UNKNOWN("unknown"),

    PASS("pass"),

    NOT_PASS("not_pass"),

    NOT_SUPPORT("not_support"),

    NO_CHECK("no_check"),

    WARING("warning"),

    MANUAL_CONFIRM("manual_confirm");

    /**
     * NO_CHECK, WARING and PART_SUCCESS sit in both this set and FAILED_STATUS, while CONFIGURED,
     * NOT_CONFIGURED and MANUAL_CONFIRM belong to none of the sets.
     */
    private static final EnumSet<ResultStatus> FINISHED_STATUS = EnumSet.of(SUCCESS,
        FAILED, PART_SUCCESS, PASS, NOT_SUPPORT, NO_CHECK, WARING);
    private static final EnumSet<ResultStatus> RUNNING_STATUS = EnumSet.of(RUNNING);
    private static final EnumSet<ResultStatus> SUCCESS_STATUS = EnumSet.of(SUCCESS, PASS, NOT_SUPPORT);
    private static final EnumSet<ResultStatus> FAILED_STATUS = EnumSet.of(
        PART_SUCCESS, FAILED, UNKNOWN, NOT_PASS, NO_CHECK, WARING);
    /**
     * Same members as FAILED_STATUS except PART_SUCCESS.
     */
    private static final EnumSet<ResultStatus> BMC_IP_FAILED_STATUS = EnumSet.of(
        FAILED, UNKNOWN, NOT_PASS, NO_CHECK, WARING);

    private final String key;

    ResultStatus(String status) {
        this.key = status;
    }

    /**
     * Linear scan over values(); a null or unmatched key yields defaultStatus, so of("SUCCESS",
     * UNKNOWN) returns SUCCESS.
     */
    public static ResultStatus of(String statusKey, ResultStatus defaultStatus) {
        return Arrays.stream(ResultStatus.values())
            .filter(resultStatus -> resultStatus.getKey().equalsIgnoreCase(statusKey))
            .findFirst()
            .orElse(defaultStatus);
    }

    public boolean isFinished() {
        return FINISHED_STATUS.contains(this);
    }

    public boolean isFailed() {
        return FAILED_STATUS.contains(this);
    }

    public boolean isBmcIpFailed() {
        return BMC_IP_FAILED_STATUS.contains(this);
    }

    public boolean isSuccess() {
        return SUCCESS_STATUS.contains(this);
    }

    public boolean isRunning() {
        return RUNNING_STATUS.contains(this);
    }

    public boolean isWaiting() {
        return WAITED == this;
    }

    /**
     * Order matters: any RUNNING entry wins unless every entry is WAITED. For example, [SUCCESS,
     * FAILED] is neither all-success nor all-failed, so it gives PART_SUCCESS. An empty list
     * passes the first allMatch and returns WAITED.
     */
    public static ResultStatus merge(List<ResultStatus> results) {
        if (isWaited(results)) {
            return WAITED;
        }
        if (isRunning(results)) {
            return RUNNING;
        }
        if (isSuccess(results)) {
            return SUCCESS;
        }
        if (isFailed(results)) {
            return FAILED;
        }
        return PART_SUCCESS;
    }

    private static boolean isFailed(List<ResultStatus> results) {
        return results.stream().allMatch(ResultStatus::isFailed);
    }

    private static boolean isSuccess(List<ResultStatus> results) {
        return results.stream().allMatch(ResultStatus::isSuccess);
    }

    private static boolean isWaited(List<ResultStatus> results) {
        return results.stream().allMatch(ResultStatus::isWaiting);
    }

    private static boolean isRunning(List<ResultStatus> results) {
        return results.stream().anyMatch(ResultStatus::isRunning);
    }

    @Override
    public String toString() {
        return key;
    }

    public String getKey() {
        return key;
    }

}
