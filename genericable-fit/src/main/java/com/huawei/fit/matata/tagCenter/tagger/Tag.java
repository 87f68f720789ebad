package com.huawei.fit.matata.tagCenter.tagger;

import com.huawei.fitframework.annotation.Genericable;

import java.util.List;

/**
 * 功能描述 : Tag调用接口
 */
@Genericable(Tag.GENERIC_ID)
@FunctionalInterface
public interface Tag {
    String GENERIC_ID = "41151994d1e74245ad1416b75c8eff39";

    /**
     * process Tag处理方法
     *
     * @param content tag处理内容
     * @param params params
     * @param jobId jobId
     * @return 处理结果
     */
    List<String> process(String content, List<String> params, String jobId);
}
