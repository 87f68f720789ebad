/*
 * Encrypts or decrypts the business map of a process configuration through a crypt service, and
 * transforms single string fields reached by '#'-separated paths. The update variants change the
 * configuration's own map in place, while the direct variants change a deep copy and return it.
 * Both directions first skip the service when it is absent or the business map is null or empty.
 * The deep copy recurses into maps and lists and shares every other value by reference.
 */
package com.huawei.yinglong.bpm.util;

import com.huawei.yinglong.bpm.BpmCryptService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程业务加解密工具类
 *
 */
public final class CryptUtil {
    private static final Logger log = LoggerFactory.getLogger(CryptUtil.class);

    /**
     * 用于后台流程实例加密本地更新的业务字段
     *
     * @param cryptService 加解密服务
     * @param config 流程实例配置
     */
    public static void encryptUpdateBusiness(BpmCryptService cryptService, ProcessConfig config) {
        encryptBusiness(cryptService, config, true);
    }

    /**
     * 用于流程定义等直接加密实例业务信息
     *
     * @param cryptService 加解密服务
     * @param config 流程实例配置
     * @return 深拷贝的业务map只包含业务数据
     */
    public static Map<String, Object> encryptDirectBusiness(BpmCryptService cryptService, ProcessConfig config) {
        return encryptBusiness(cryptService, config, false);
    }

    /**
     * Returns the map the service worked on when it reports success, otherwise an empty immutable
     * map, so a caller of a direct variant cannot tell a skipped call from a failed one by the
     * value alone.
     */
    private static Map<String, Object> encryptBusiness(BpmCryptService cryptService, ProcessConfig config,
        boolean isUpdate) {
        if (checkParamIsSkipCrypt(cryptService, config)) {
            return Collections.emptyMap();
        }
        // In update mode the service edits the configuration's own map; in direct mode it edits a
        // copy, so the configuration keeps its original values.
        final var businessMap = isUpdate ? config.getBusiness() : deepCopyMaps(config.getBusiness());
        if (cryptService.encryptProcessBusiness(businessMap)) {
            return businessMap;
        }
        log.warn("encrypt business failed, type:{}.", config.getType());
        return Collections.emptyMap();
    }

    /**
     * 用于后台流程实例解密本地更新的业务字段
     *
     * @param cryptService 加解密服务
     * @param config 流程实例配置
     */
    public static void decryptUpdateBusiness(BpmCryptService cryptService, ProcessConfig config) {
        decryptBusiness(cryptService, config, true);
    }

    /**
     * 用于流程定义等直接解密实例业务信息
     *
     * @param cryptService 加解密服务
     * @param config 流程实例配置
     * @return 深拷贝的业务map只包含业务数据
     */
    public static Map<String, Object> decryptDirectBusiness(BpmCryptService cryptService, ProcessConfig config) {
        return decryptBusiness(cryptService, config, false);
    }

    private static Map<String, Object> decryptBusiness(BpmCryptService cryptService, ProcessConfig config,
        boolean isUpdate) {
        if (checkParamIsSkipCrypt(cryptService, config)) {
            return Collections.emptyMap();
        }
        final var businessMap = isUpdate ? config.getBusiness() : deepCopyMaps(config.getBusiness());
        if (cryptService.decryptProcessBusiness(businessMap)) {
            return businessMap;
        }
        log.warn("decrypt business failed, type:{}.", config.getType());
        return Collections.emptyMap();
    }

    /**
     * Returns true when there is nothing to do: no service, or a business map that is null or has
     * no entries.
     */
    private static boolean checkParamIsSkipCrypt(BpmCryptService cryptService, ProcessConfig config) {
        if (Objects.isNull(cryptService) || Objects.isNull(config.getBusiness()) || config.getBusiness().isEmpty()) {
            log.warn("no crypt service or no business, service:{}.", cryptService);
            return true;
        }
        return false;
    }

    /**
     * 加解密特定字段
     *
     * @param business         传入的加解密对象
     * @param field            待加解密的字段
     * @param operator         加解密逻辑
     */
    public static void cryptSpecialField(Map<String, Object> business, String field,
        UnaryOperator<String> operator) {
        // A null or empty map, or an empty path, leaves the data unchanged and only logs.
        if (Objects.isNull(business) || business.isEmpty() || StringUtils.isEmpty(field)) {
            log.warn("not need to crypt key:{}.", field);
            return;
        }

        // Each segment is one key level; for example with field "a#b" and business {a={b="x"}},
        // the first step descends into the inner map and the second replaces "x" by
        // operator.apply("x").
        final var fields = field.split("#");
        var handleMaps = business;
        Object mapValue;
        for (var idx = 0; idx < fields.length; idx++) {
            mapValue = handleMaps.get(fields[idx]);
            // A nested map at the last segment is descended into, but the loop then ends, so no
            // value is changed.
            if (mapValue instanceof Map) {
                handleMaps = (Map<String, Object>) mapValue;
                continue;
            }
            if (mapValue instanceof List) {
                // A list hands the rest of the path to each of its map elements, e.g. "a#b#c" with
                // a list at "a" applies "b#c" to every element; if the list is at the last
                // segment, the remaining path is empty and nothing changes.
                final var remainField = Arrays.stream(fields).skip(idx + 1L).collect(Collectors.joining("#"));
                cryptListFields((List<Object>) mapValue, remainField, operator);
                return;
            }
            // A missing key, a non-map value in the middle of the path or a non-string value at
            // its end stops the walk without change.
            if (idx != fields.length - 1 || !(mapValue instanceof String)) {
                return;
            }
            var objValue = (String) mapValue;
            // Blank strings are kept as they are, so the operator never receives one.
            if (StringUtils.isBlank(objValue)) {
                return;
            }
            handleMaps.put(fields[idx], operator.apply(objValue));
        }
    }

    /**
     * List对象加解密特定字段
     *
     * @param mapList          传入的加解密List对象
     * @param remainField      待加解密的剩余字段
     * @param operator         加解密逻辑
     */
    private static void cryptListFields(List<Object> mapList, String remainField,
        UnaryOperator<String> operator) {
        // Elements that are not maps, including lists nested in the list, are skipped.
        mapList.stream().filter(mapValue -> mapValue instanceof Map).map(mapValue -> (Map<String, Object>) mapValue)
            .forEach(mapValue -> cryptSpecialField(mapValue, remainField, operator));
    }

    /**
     * 深拷贝，目前只针对基本数据类型、List及Map
     *
     * @param maps 被深拷贝的对象
     * @return 拷贝的对象
     */
    public static Map<String, Object> deepCopyMaps(Object maps) {
        // Input that is not a map yields an empty new map rather than null.
        Map<String, Object> newMaps = new HashMap<>();
        if (maps instanceof Map) {
            newMaps.putAll((Map<String, Object>) maps);
            // The shallow copy from putAll is fixed up entry by entry, so nested maps and lists at
            // this level become new objects.
            newMaps.entrySet().forEach(CryptUtil::copyMapEntries);
        }
        return newMaps;
    }

    /**
     * 对Map类型数据进行拷贝，目前只针对基本数据类型、List及Map
     *
     * @param entry 被拷贝的数据
     */
    private static void copyMapEntries(Map.Entry<String, Object> entry) {
        if (entry.getValue() instanceof Map) {
            entry.setValue(deepCopyMaps(entry.getValue()));
        }
        // A value just replaced by a copied map is no longer a List, so each value takes at most
        // one branch.
        if (entry.getValue() instanceof List) {
            entry.setValue(copyListItems(entry.getValue()));
        }
    }

    /**
     * List对象数据拷贝，目前只针对基本数据类型、List及Map
     *
     * @param items 被拷贝的数据
     * @return 拷贝的List对象
     */
    private static List<Object> copyListItems(Object items) {
        List<Object> newList = new ArrayList<>();
        if (!(items instanceof List)) {
            return newList;
        }
        newList.addAll((List<Object>) items);
        // Only map elements are copied deeply; a list nested directly in a list stays shared with
        // the source.
        for (var idx = 0; idx < newList.size(); idx++) {
            if (newList.get(idx) instanceof Map) {
                newList.set(idx, deepCopyMaps(newList.get(idx)));
            }
        }
        return newList;
    }

    private CryptUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
