/*
 * Builds a fresh self-signed certificate set under a certs folder in the working directory by
 * running the JDK keytool three times in a chain: create a PKCS12 keystore with an RSA key pair,
 * export its certificate as a PEM file, then import that file into a trust store. One random
 * 32-character password protects all three files. The password is also copied into a static buffer
 * that getCertStorePass hands out once. Each step returns false on failure instead of throwing.
 */
package com.huawei.yinglong.smartkit.frame.util;

import com.huawei.yinglong.smartkit.base.util.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidParameterException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 随机生成认证证书
 *
 */
public class CertsUtil {
    private static final Logger log = LoggerFactory.getLogger(CertsUtil.class);
    public static final boolean DEFAULT_SSL_ENABLE = true;
    public static final String DEFAULT_CERT_ALIAS = "SmartKitTools";
    /**
     * Resolved once at class load from the working directory, so every path below depends on where
     * the process was started.
     */
    private static final String DEFAULT_CERT_DIR_PATH = System.getProperty("user.dir") + File.separator + "certs";
    private static final String DEFAULT_CERT_KEYSTORE_FILE =
        DEFAULT_CERT_DIR_PATH + File.separator + "buildInCert.keystore";
    private static final String DEFAULT_CERT_PUBLIC_CERTIFICATE_FILE =
        DEFAULT_CERT_DIR_PATH + File.separator + "buildInCert.cer";
    private static final String DEFAULT_CERT_TRUST_STORE_FILE =
        DEFAULT_CERT_DIR_PATH + File.separator + "buildInCert.jks";
    private static final int DEFAULT_CERT_STOREPASS_SIZE = 32;
    /**
     * Filled by fillCertStorePass and blanked by getCertStorePass right after it is read.
     */
    private static final char[] DEFAULT_CERT_STOREPASS = new char[DEFAULT_CERT_STOREPASS_SIZE];
    private static final int CERT_VALIDITY_YEARS = 50;
    /**
     * Placeholders in order are keytool path, validity in days, alias, keystore path and password.
     * Every value is quoted so that paths with spaces survive the argument split in
     * executeCommand.
     */
    private static final String CMD_GENERATE_KEYSTORE_FILE =
        "\"%s\" -genkeypair -keyalg RSA -keysize 4096 -validity %d -sigalg SHA256withRSA -deststoretype pkcs12"
            + " -alias \"%s\" -keystore \"%s\" -storepass \"%s\" -J-Duser.language=en -dname"
            + " \"cn=127.0.0.1,ou=Example Tools,o=EXAMPLE,c=CN\"";
    private static final String CMD_EXPORT_PUBLIC_CERTIFICATE_CER =
        "\"%s\" -export -alias \"%s\" -keystore \"%s\" -rfc -file \"%s\" -storepass \"%s\"";
    /**
     * The same password is given as both store and key password, and -noprompt stops keytool from
     * asking on standard input.
     */
    private static final String CMD_IMPORT_CER_TRUST_STORE_JKS =
        "\"%s\" -import -alias \"%s\" -file \"%s\" -keystore \"%s\" -storepass \"%s\" -keypass \"%s\" -noprompt";
    private static final char BLANK = ' ';

    private CertsUtil() {

    }

    /**
     * 生成随机默认证书
     *
     * @return boolean
     */
    public static boolean generateDefaultSelfSignedCerts() {
        try {
            String certPassword = SecurityUtils.generatePassword(DEFAULT_CERT_STOREPASS_SIZE);
            // Short-circuit order matters here: the trust store properties are set only after all
            // three files were produced.
            return generateCerts(certPassword) && configSslTrustStore(certPassword);
        } catch (InvalidParameterException e) {
            log.error("generate password failed.", e);
        }
        return false;
    }

    /**
     * 清除默认随机证书
     */
    public static void clearDefaultSelfSignedCerts() {
        FileUtils.deleteQuietly(new File(DEFAULT_CERT_DIR_PATH));
    }

    /**
     * 配置https证书
     *
     * @param password Keystore密码
     * @return boolean
     */
    public static boolean configSslTrustStore(String password) {
        if (!Files.exists(Paths.get(DEFAULT_CERT_TRUST_STORE_FILE))) {
            log.error("trust store file not found.");
            return false;
        }
        // These properties are global to the JVM, so they affect every later user of the default
        // SSL setup in this process.
        System.setProperty("javax.net.ssl.trustStore", DEFAULT_CERT_TRUST_STORE_FILE);
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        log.info("config ssl trust store successfully.");
        return true;
    }

    /**
     * 生成随机证书
     *
     * @param password 证书密码
     * @return 是否生成成功
     */
    public static boolean generateCerts(String password) {
        // Old files are deleted first, so -genkeypair never meets an existing alias. If the
        // directory cannot be recreated, mkdirs returns false and nothing is generated.
        clearDefaultSelfSignedCerts();
        if (!new File(DEFAULT_CERT_DIR_PATH).mkdirs()) {
            log.error("mkdirs default cert dir failed.");
            return false;
        }
        // toCharArray makes a copy, so blanking it inside fillCertStorePass leaves the password
        // String usable for the keytool calls below.
        fillCertStorePass(password.toCharArray());
        // Each step reads the previous step's file: the export reads the keystore, and the import
        // reads the exported certificate.
        return generateKeyStoreFile(password) && generatePublicCertFile(password) && generateTrustStoreFile(password);
    }

    /**
     * 填充随机证书密码
     *
     * @param storepass 密码
     */
    public static void fillCertStorePass(final char[] storepass) {
        // Copies exactly 32 characters, so storepass must hold at least that many; any extra
        // characters are neither copied nor blanked.
        for (int i = 0; i < DEFAULT_CERT_STOREPASS.length; i++) {
            DEFAULT_CERT_STOREPASS[i] = storepass[i];
            storepass[i] = BLANK;
        }
    }

    /**
     * 获取证书密码
     *
     * @return 证书密码
     */
    public static String getCertStorePass() {
        // Because the buffer is blanked right after the copy, a second call without a new
        // fillCertStorePass returns 32 spaces.
        String storepass = new String(DEFAULT_CERT_STOREPASS);
        Arrays.fill(DEFAULT_CERT_STOREPASS, BLANK);
        return storepass;
    }

    /**
     * 获取证书文件keystore
     *
     * @return 证书文件keystore的名字
     */
    public static String getCertStoreFile() {
        return DEFAULT_CERT_KEYSTORE_FILE;
    }

    /**
     * 计算从今天起指定年数内的天数
     *
     * @param years 年数
     * @return 天数
     */
    static int calculateDaysInYears(final int years) {
        LocalDate today = LocalDate.now();
        LocalDate futureDate = today.plusYears(years);
        // Counts real calendar days: 50 years give 50 × 365 = 18250 days plus one for each 29
        // February in the span.
        return (int) ChronoUnit.DAYS.between(today, futureDate);
    }

    private static String getKeyToolPath() {
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    }

    private static boolean generateKeyStoreFile(final String password) {
        String cmd = String.format(Locale.ROOT, CMD_GENERATE_KEYSTORE_FILE, getKeyToolPath(),
            calculateDaysInYears(CERT_VALIDITY_YEARS), DEFAULT_CERT_ALIAS, DEFAULT_CERT_KEYSTORE_FILE, password);
        return executeCommand(cmd) && Files.exists(Paths.get(DEFAULT_CERT_KEYSTORE_FILE));
    }

    private static boolean generatePublicCertFile(final String password) {
        String cmd = String.format(Locale.ROOT, CMD_EXPORT_PUBLIC_CERTIFICATE_CER, getKeyToolPath(), DEFAULT_CERT_ALIAS,
            DEFAULT_CERT_KEYSTORE_FILE, DEFAULT_CERT_PUBLIC_CERTIFICATE_FILE, password);
        return executeCommand(cmd) && Files.exists(Paths.get(DEFAULT_CERT_PUBLIC_CERTIFICATE_FILE));
    }

    private static boolean generateTrustStoreFile(final String password) {
        String cmd = String.format(Locale.ROOT, CMD_IMPORT_CER_TRUST_STORE_JKS, getKeyToolPath(), DEFAULT_CERT_ALIAS,
            DEFAULT_CERT_PUBLIC_CERTIFICATE_FILE, DEFAULT_CERT_TRUST_STORE_FILE, password, password);
        return executeCommand(cmd) && Files.exists(Paths.get(DEFAULT_CERT_TRUST_STORE_FILE));
    }

    /**
     * Returns true when the process ends within 60 seconds, whatever its exit code. Callers check
     * that the expected output file exists.
     */
    private static boolean executeCommand(final String cmd) {
        Process execProcess = null;
        try {
            // The command is split into arguments at blanks outside quotes, so quoted paths and the
            // dname keep their blanks on every system.
            List<String> arguments = new ArrayList<>();
            // Group 1 is a quoted token without its quotes, and group 2 is a run of non-blanks.
            // For example, "a b" -x yields the arguments [a b, -x].
            Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(cmd);
            while (matcher.find()) {
                arguments.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            execProcess = new ProcessBuilder(arguments).start();
            // On timeout waitFor returns false while the process still runs, and the finally block
            // kills it.
            return execProcess.waitFor(60, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            log.error("execute cmd failed.", e);
            return false;
        } finally {
            Optional.ofNullable(execProcess).ifPresent(Process::destroyForcibly);
        }
    }
}
