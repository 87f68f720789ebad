/*
 * Tests two input rules. validateProcessConfig runs the validator only when the config has a
 * non-empty business. getDeviceManagerClientBatFile maps a version string to a client run.bat path
 * and throws FitException naming that path when the file is absent.
 */
package com.huawei.yinglong.distributed.hardware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.fitframework.exception.FitException;
import com.huawei.yinglong.bpm.BpmValidateService;
import com.huawei.yinglong.bpm.dto.ProcessConfig;
import com.huawei.yinglong.bpm.util.ValidateUtil;
import com.huawei.yinglong.distributed.hardware.service.ScaleOutStorageValidateService;
import com.huawei.yinglong.distributed.software.bpm.SoftwareInstallationTask;
import com.huawei.yinglong.smartkit.base.util.SystemEnvUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * 输入校验规则的测试：流程业务参数校验与存储软件安装客户端的版本选择及缺失文件提示。
 */
class ScaleOutValidationTest {
    @Test
    void shouldPassEveryBusinessAndSkipValidationWithoutBusiness() {
        ProcessConfig config = new ProcessConfig();
        config.setBusiness(Collections.singletonMap("bmcConfigParam", Collections.emptyMap()));
        // The scale-out validator accepts this business, and the returned list is unmodifiable, as
        // the next assertion shows.
        List<String> tips = ValidateUtil.validateProcessConfig(new ScaleOutStorageValidateService(), config);
        assertTrue(tips.isEmpty());
        assertThrows(UnsupportedOperationException.class, () -> tips.add("tip"));

        // This validator refuses everything, showing that its tips are passed through unchanged
        // while the business is non-empty.
        BpmValidateService refusing = business -> Collections.singletonList("refused");
        assertEquals(Collections.singletonList("refused"), ValidateUtil.validateProcessConfig(refusing, config));
        config.setBusiness(Collections.emptyMap());
        // An empty business or a null config skips the validator entirely, so even the refusing
        // one yields no tips.
        assertTrue(ValidateUtil.validateProcessConfig(refusing, config).isEmpty());
        assertTrue(ValidateUtil.validateProcessConfig(refusing, null).isEmpty());
    }

    @Test
    void shouldPickFirstSupportedVersionInNameOr820AndNameTheMissingClient() {
        // A version embedded in a longer name is picked out: 8.2.1 from V8.2.1.SPC100. 8.1.5 is
        // used as given, and 8.3.0 falls back to 8.2.0.
        assertEquals("file " + client("8.2.1") + " not found", missing("V8.2.1.SPC100"));
        assertEquals("file " + client("8.1.5") + " not found", missing("8.1.5"));
        assertEquals("file " + client("8.2.0") + " not found", missing("8.3.0"));
    }

    /**
     * Relies on no client being present, so the FitException message carries the resolved path.
     */
    private static String missing(String version) {
        return assertThrows(FitException.class, () -> SoftwareInstallationTask.getDeviceManagerClientBatFile(version))
                .getMessage();
    }

    /**
     * Expected path: the parent of the default user dir, the client folder, the language code, the
     * version and run.bat, joined with the platform separator.
     */
    private static String client(String version) {
        return String.join(File.separator, new File(SystemEnvUtil.getDefaultUserDir()).getParent(),
                "FusionStorageDeviceManagerClient", SystemEnvUtil.getLanguage().getLanguage(), version, "run.bat");
    }
}
