/*
 * Declares validation of a business parameter map, with results returned as a string list.
 */
package com.huawei.yinglong.bpm;

import java.util.List;
import java.util.Map;

public interface BpmValidateService {
    List<String> validateProcessBusiness(Map<String, Object> business);
}
