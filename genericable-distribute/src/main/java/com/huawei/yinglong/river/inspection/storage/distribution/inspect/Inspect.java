/*
 * Declares a one-method service contract for starting an inspection. The process method takes the
 * start parameters and returns a Response that wraps a String, which the Javadoc gives as the
 * inspection task id.
 */
package com.huawei.yinglong.river.inspection.storage.distribution.inspect;

import com.huawei.fitframework.annotation.Genericable;
import com.huawei.yinglong.drop.entity.rest.entity.Response;
import com.huawei.yinglong.river.inspection.storage.distribution.inspect.entity.StartInspectParams;

@Genericable(Inspect.GENERIC_ID)
@FunctionalInterface
public interface Inspect {
    /**
     * Generic id of {@link Inspect#process(StartInspectParams)}.
     */
    String GENERIC_ID = "0e07c330ba274e7a8b37031e9364e450";
    /**
     * 启动巡检
     *
     * @param params 巡检参数
     * @return  巡检任务id
     */
    Response<String> process(StartInspectParams params);
}
