/*
 * Rewrites a JSON body argument so its keys match the target mapping. parse first reads the root
 * mapping's value through valueGetter. For each child mapping, it then uses JsonPath to rename the
 * source key's last attribute to the target key's last attribute, under a parent path that
 * getKeyParentPath builds from the target key. When the rename finds no path,
 * setDefaultValueToTargetKay fills in the target key instead. The root object is returned once
 * every child is applied, or null when it could not be read.
 */
package com.huawei.fit.plugin.gateway.param.chain;

import com.huawei.fit.plugin.gateway.entity.HttpContext;
import com.huawei.fit.plugin.gateway.entity.ParamMapping;
import com.huawei.fit.plugin.gateway.entity.PartParamInfo;
import com.huawei.fit.plugin.gateway.param.ClassifiedParam;
import com.huawei.fit.plugin.gateway.utils.JsonParamUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class JsonBodyParamParser implements ParserChain {
    private final static String DOT = ".";

    private final static String BRACKET_STAR = "[*]";

    @Override
    public Object parse(ClassifiedParam classified,
            HttpContext context,
            BiFunction<ParamMapping, HttpContext, Object> valueGetter) {
        Object paramObject = this.tryGetJsonObject(classified, context, valueGetter);
        // A missing or unreadable body yields null, and the children are not processed.
        if (paramObject == null) {
            return null;
        }
        classified.getChildren().forEach(param -> {
            // A fresh DocumentContext is built over the same root object for each child mapping.
            DocumentContext documentContext = JsonPath.parse(paramObject);
            String sourceKey = getSourceKey(param);
            String targetKey = getTargetKey(param);
            // Equal keys need no rename, so the mapping is only logged.
            if (!StringUtils.equals(sourceKey, targetKey)) {
                String keyParentPath = this.getKeyParentPath(classified, param);
                try {
                    documentContext.renameKey(keyParentPath, sourceKey, targetKey).json();
                } catch (PathNotFoundException exception) {
                    setDefaultValueToTargetKay(documentContext,
                            sourceKey,
                            targetKey,
                            keyParentPath,
                            param.getDefaultValue());
                }
            } else {
                log.info("Do not rename with jarway: source key equals to target key. [sourceKey={}]", sourceKey);
            }
        });
        return paramObject;
    }

    private void setDefaultValueToTargetKay(DocumentContext documentContext,
            String sourceKey,
            String targetKey,
            String keyParentPath,
            String defaultValue) {
        // The parent path is read as a list of maps, since a wildcard path such as one containing
        // [*] matches one parent per array element.
        List<Map<String, Object>> parents = documentContext.read(keyParentPath, List.class);
        // With no parents found, the target key is put at the parent path, holding the default
        // value.
        if (parents == null) {
            documentContext.put(keyParentPath, targetKey, defaultValue).json();
            return;
        }
        // For each parent: if neither key is present, the default is set; if only the source is
        // present, its value moves to the target and the source is dropped; an existing target is
        // left untouched.
        parents.forEach(parent -> {
            if (parent.get(targetKey) == null && parent.get(sourceKey) == null) {
                parent.put(targetKey, defaultValue);
            } else if (parent.get(targetKey) == null && parent.get(sourceKey) != null) {
                parent.put(targetKey, parent.get(sourceKey));
                parent.remove(sourceKey);
            } else {
                log.info("target key is already existed. [targetKey={}]", targetKey);
            }
        });
    }

    @Override
    public boolean match(ClassifiedParam classifiedParam) {
        return classifiedParam.isJsonComplicatedParam();
    }

    private Object tryGetJsonObject(ClassifiedParam classified,
            HttpContext context,
            BiFunction<ParamMapping, HttpContext, Object> valueGetter) {
        Object paramObject = null;
        try {
            // A PathNotFoundException from the getter is logged and turned into null; other
            // exceptions propagate to the caller.
            paramObject = valueGetter.apply(classified.getDefault(), context);
        } catch (PathNotFoundException e) {
            log.error("Path not found, param: {}", classified.getDefault());
        }
        return paramObject;
    }

    private String getKeyParentPath(ClassifiedParam classified, ParamMapping param) {
        // E.g. root p and child target p.key3.key4: cutHead gives key3.key4, then cutTail with
        // key4 gives key3, which decorateJsonKey turns into the parent path.
        String toCutTail = this.cutHead(classified, param);
        String rawPath = this.cutTail(toCutTail, this.getTargetKey(param));
        return JsonParamUtils.decorateJsonKey(rawPath);
    }

    /**
     * 裁剪映射键表达式开头关键字
     * 如：
     *      {
     *          "key1": "value",
     *          "key3": {
     *              "key4":
     *          }
     *      }
     * 目标查询key4对应json的父索引路径
     * @param classified    当前映射组
     * @param param         当前映射参数
     * @return 去头转换后的键表达式
     *          如: key4
     */
    private String cutHead(ClassifiedParam classified, ParamMapping param) {
        if (param.getToKey().startsWith(classified.getRootKey() + DOT)) {
            return param.getToKey().replaceFirst(classified.getRootKey() + DOT, "");
        } else if (param.getToKey().startsWith(classified.getRootKey() + BRACKET_STAR)) {
            // Only the root is stripped here, so the remainder keeps its leading [*]; e.g. p[*].y
            // becomes [*].y, and cutTail later reduces it to [*].
            return param.getToKey().replaceFirst(classified.getRootKey(), "");
        } else {
            log.error("Cannot analyze classifiedParam: {}, current param: {}", classified, param);
            throw new IllegalArgumentException(StringUtils.format(
                    "Cannot analyze classifiedParam: {0}, current param: {1}",
                    classified,
                    param));
        }
    }

    /**
     * 裁剪映射键表达式末尾关键字
     * 如：
     *      key1.key2
     * 目标裁剪key2，则结果为key1
     * @param source        包含目标尾部的键表达式
     * @param tail          目标尾关键字
     * @return 裁剪后的键表达式
     */
    private String cutTail(String source, String tail) {
        int dotTailIndex = source.lastIndexOf(JsonBodyParamParser.DOT + tail);
        // The dotted form is tried first, so the separating dot is removed together with the tail.
        if (dotTailIndex >= 0) {
            return source.substring(0, dotTailIndex);
        }
        // A bare tail covers keys directly under the root; e.g. key4 with tail key4 cuts to an
        // empty path.
        int tailIndex = source.lastIndexOf(tail);
        if (tailIndex >= 0) {
            return source.substring(0, tailIndex);
        }
        log.error("Cannot cut tail for param, source: {}, tail: {}", source, tail);
        throw new IllegalArgumentException(StringUtils.format("Cannot cut tail for param, source: {0}, tail: {1}",
                source,
                tail));
    }

    /**
     * 获取目标参数：待映射JSON对象对应目标子JSON对象键
     * @param param     待映射参数
     * @return String 获取最后一项属性名
     * @see PartParamInfo#getLastAttribute()
     */
    private String getTargetKey(ParamMapping param) {
        return new PartParamInfo(param.getToKey()).getLastAttribute();
    }

    /**
     * 获取待映射json key
     * @param param 待映射参数
     * @return String 获取最后一项属性名
     * @see PartParamInfo#getLastAttribute()
     */
    private String getSourceKey(ParamMapping param) {
        return new PartParamInfo(param.getFromKey()).getLastAttribute();
    }
}
