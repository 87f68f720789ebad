/*
 * Derives an application version by turning each non-null fitable meta into a text line, sorting
 * the lines and digesting them with SHA-256 through DigestUtil. The same set of fitables therefore
 * gives the same value in any order.
 */
package com.huawei.fitframework.registry.registry.utils;

import com.huawei.fit.hakuna.kernel.registry.shared.entity.FitableMeta;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 表示应用版本的工具类：应用版本由应用提供的全部服务实现计算而来，服务实现不变时版本不变。
 */
public class AppNameVersionUtil {
    private static final String ALGORITHM = "SHA-256";

    private AppNameVersionUtil() {
    }

    /**
     * 计算应用版本。
     * <p>每个服务实现的标识、版本和序列化格式组成一行，排序后计算摘要，因此结果与列表顺序无关。</p>
     *
     * @param fitableMetas 表示应用提供的服务实现的 {@link List}{@code <}{@link FitableMeta}{@code >}。
     * @return 表示应用版本的 {@link String}。
     */
    public static String calculateAppNameVersion(List<FitableMeta> fitableMetas) {
        List<String> lines = fitableMetas.stream()
                .filter(Objects::nonNull)
                .map(AppNameVersionUtil::toLine)
                .sorted()
                .collect(Collectors.toList());
        return DigestUtil.getValue(lines, ALGORITHM);
    }

    private static String toLine(FitableMeta meta) {
        Fitable fitable = meta.getFitable();
        // A null fitable gives an empty part, and null fields become the text "null" through
        // String.valueOf.
        String fitableText = fitable == null ? "" : String.join(",",
                String.valueOf(fitable.getGenericableId()),
                String.valueOf(fitable.getGenericableVersion()),
                String.valueOf(fitable.getFitableId()),
                String.valueOf(fitable.getFitableVersion()));
        List<Integer> formats = meta.getFormats();
        // Formats are sorted too, so ids g and f at versions 1.0.0 and 1.0.1 with formats [2, 1]
        // give the line "g,1.0.0,f,1.0.1;1,2\n".
        String formatsText = formats == null ? "" : formats.stream()
                .sorted()
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return fitableText + ";" + formatsText + "\n";
    }
}
