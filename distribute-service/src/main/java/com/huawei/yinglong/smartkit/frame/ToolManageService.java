package com.huawei.yinglong.smartkit.frame;

import com.huawei.yinglong.smartkit.base.util.FilePathUtils;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;
import com.huawei.yinglong.smartkit.frame.entity.BaseProduct;

import java.io.File;
import java.util.List;

/**
 * 工具管理接口，主要提供了对产品中工具的管理
 */
public interface ToolManageService {
    /**
     * shutdown.
     */
    void shutdown();

    /**
     * any task is running, return true
     *
     * @return true/false
     */
    boolean hasRunningTask();

    /**
     * get support products
     *
     * @return productModels
     */
    List<? extends BaseProduct> getSupportProducts();

    /**
     * get help html path
     *
     * @return help html path
     */
    default String getHelpPath(){
        // Resolves the "help" folder under the default user directory to a canonical path.
        // Implementations may override this to point elsewhere.
        return FilePathUtils.getCanonicalPath(new File(SystemEnvUtil.getDefaultUserDir(), "help"));
    }

    /**
     * called once the application is ready.
     */
    void applicationReadyListener();
}
