/*
 * Tests HardwareConfigCryptService. Once crypt support is switched on, it encrypts only the
 * password fields under biosConfigParam and bmcConfigParam, in place, and decryption restores the
 * exact original map. With support off, or with no business, it reports false and changes nothing.
 * The third test checks that CryptUtil stores ciphertext in the ProcessConfig and hands back a
 * decrypted copy. business() builds a fresh fixture on each call, so a mutated map can be compared
 * with an untouched one.
 */
package com.huawei.yinglong.distributed.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.util.CryptUtil;
import com.huawei.yinglong.distributed.hardware.service.HardwareConfigCryptService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * 硬件配置加解密字段路径的测试：只加解密 BIOS 与 BMC 参数中的密码路径，流程上下文在副本上解密。
 */
class HardwareConfigCryptServiceTest {
    /**
     * JUnit creates a new test instance per method by default, so each test starts with a fresh
     * service whose crypt flag is at its initial value.
     */
    private final HardwareConfigCryptService service = new HardwareConfigCryptService();

    @Test
    void shouldCryptOnlyThePasswordPathsIncludingEachListElement() {
        // Without this call encryptProcessBusiness returns false and leaves the map alone, as the
        // second test shows.
        this.service.setSupportCrypt(true);
        Map<String, Object> business = business();
        assertTrue(this.service.encryptProcessBusiness(business));
        Map<String, Object> bios = map(business, "biosConfigParam");
        List<Map<String, Object>> infos = cast(bios.get("biosInfos"));
        // Both biosInfos entries are checked, so every list element must be encrypted, not just
        // the first.
        for (int i = 0; i < infos.size(); i++) {
            assertNotEquals("old" + i, infos.get(i).get("oldPassword"));
            assertNotEquals("new" + i, infos.get(i).get("newPassword"));
            assertEquals("item" + i, infos.get(i).get("name"));
        }
        Map<String, Object> bmc = map(business, "bmcConfigParam");
        assertNotEquals("patch", map(bmc, "patchUser").get("password"));
        assertNotEquals("snmp", map(map(map(bmc, "patchUser"), "oem"), "Huawei").get("snmpV3PrivPasswd"));
        assertNotEquals("public", map(map(map(bmc, "postUser"), "oem"), "Public").get("snmpV3PrivPasswd"));
        // An empty password stays "" after encryption.
        assertEquals("", map(bmc, "deleteUser").get("password"));
        assertEquals("admin", map(bmc, "patchUser").get("userName"));
        assertEquals("t1", bmc.get("taskId"));
        // A "password" key outside the two config params is never touched.
        assertEquals("plain", business.get("password"));

        assertTrue(this.service.decryptProcessBusiness(business));
        // Comparing against a fresh fixture proves the round trip restores every value and adds no
        // keys.
        assertEquals(business(), business);
    }

    @Test
    void shouldCryptNothingWhenDisabledOrWithoutBusiness() {
        Map<String, Object> business = business();
        // Crypt is still off here, so the call reports false and the map stays equal to the
        // fixture.
        assertFalse(this.service.encryptProcessBusiness(business));
        assertEquals(business(), business);
        this.service.setSupportCrypt(true);
        assertFalse(this.service.encryptProcessBusiness(new HashMap<>()));
        assertFalse(this.service.decryptProcessBusiness(null));
        Map<String, Object> other = new HashMap<>(Collections.singletonMap("password", "plain"));
        // A business without either config param still reports true, yet its top-level password
        // stays plain.
        assertTrue(this.service.encryptProcessBusiness(other));
        assertEquals("plain", other.get("password"));
    }

    @Test
    void shouldStoreBusinessEncryptedAndHandTasksADecryptedCopy() {
        ProcessConfig config = new ProcessConfig();
        config.setBusiness(business());
        // With crypt off, decryptDirectBusiness yields an empty map.
        assertEquals(Collections.emptyMap(), CryptUtil.decryptDirectBusiness(this.service, config));

        this.service.setSupportCrypt(true);
        CryptUtil.encryptUpdateBusiness(this.service, config);
        Object stored = map(map(config.getBusiness(), "bmcConfigParam"), "patchUser").get("password");
        assertNotEquals("patch", stored);
        assertEquals(business(), CryptUtil.decryptDirectBusiness(this.service, config));
        // The stored value is still the ciphertext, so the decryption above worked on a copy.
        assertEquals(stored, map(map(config.getBusiness(), "bmcConfigParam"), "patchUser").get("password"));
    }

    /**
     * Fields such as name, userName, taskId and the empty deleteUser password act as controls that
     * must come out unchanged.
     */
    private static Map<String, Object> business() {
        Map<String, Object> business = new HashMap<>();
        business.put("password", "plain");
        business.put("biosConfigParam", of("taskId", "t1", "biosInfos",
                Arrays.asList(of("name", "item0", "oldPassword", "old0", "newPassword", "new0"),
                        of("name", "item1", "oldPassword", "old1", "newPassword", "new1"))));
        business.put("bmcConfigParam", of("taskId", "t1",
                "patchUser", of("userName", "admin", "password", "patch",
                        "oem", of("Huawei", of("snmpV3PrivPasswd", "snmp"))),
                "deleteUser", of("userName", "old", "password", ""),
                "postUser", of("userName", "new", "password", "post",
                        "oem", of("Public", of("snmpV3PrivPasswd", "public")))));
        return business;
    }

    /**
     * Takes alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException. Each call
     * returns a mutable HashMap, which the service writes into.
     */
    private static Map<String, Object> of(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * A missing key yields null, so a chained lookup then fails with NullPointerException.
     */
    private static Map<String, Object> map(Map<String, Object> parent, String key) {
        return cast(parent.get(key));
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object value) {
        return (T) value;
    }
}
