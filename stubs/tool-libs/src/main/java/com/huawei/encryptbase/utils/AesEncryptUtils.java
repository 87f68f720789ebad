/*
 * 替代说明：本文件替代厂商内部加密基础库（com.huawei.encryptbase）中的同名类，
 * 该库不由任何公共仓库提供；这里只写出本工程调用的成员，加解密交给 JDK 的 AES/GCM 实现。
 * 密钥（256 位，Base64）保存在 ApplicationContext 设置的配置文件中；未设置时使用
 * 工作目录下的 conf/encrypt.key。文件不存在时生成随机密钥并写入，以便重启后仍能解密。
 */

package com.huawei.encryptbase.utils;

import com.huawei.encryptbase.context.ApplicationContext;
import com.huawei.encryptbase.exception.ProcessEncryptException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密工具类
 */
public final class AesEncryptUtils {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final Path DEFAULT_KEY_FILE = Paths.get(System.getProperty("user.dir"), "conf", "encrypt.key");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Path keyFile;
    private static SecretKey key;

    private AesEncryptUtils() {
    }

    /**
     * AES 加密
     *
     * @param plainText 明文
     * @return Base64 编码的密文（随机 IV 在前）
     * @throws ProcessEncryptException 加密失败时抛出
     */
    public static String encryptByAes(String plainText) {
        try {
            byte[] iv = new byte[IV_BYTES];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cipherText.length)
                    .put(iv).put(cipherText).array());
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new ProcessEncryptException("encrypt by aes failed.", e);
        }
    }

    /**
     * AES 解密
     *
     * @param cipherText {@link #encryptByAes(String)} 生成的密文
     * @return 明文
     * @throws ProcessEncryptException 密文非法、被篡改或密钥不符时抛出
     */
    public static String decryptByAes(String cipherText) {
        try {
            byte[] data = Base64.getDecoder().decode(cipherText);
            if (data.length <= IV_BYTES) {
                throw new GeneralSecurityException("cipher text too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            return new String(cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new ProcessEncryptException("decrypt by aes failed.", e);
        }
    }

    private static synchronized SecretKey getKey() throws IOException, GeneralSecurityException {
        String configPath = ApplicationContext.getInstance().getAppEncryptConfigPath();
        Path file = configPath == null || configPath.trim().isEmpty() ? DEFAULT_KEY_FILE : Paths.get(configPath);
        if (key == null || !file.equals(keyFile)) {
            key = loadOrCreateKey(file);
            keyFile = file;
        }
        return key;
    }

    private static SecretKey loadOrCreateKey(Path file) throws IOException, GeneralSecurityException {
        if (!Files.exists(file)) {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(KEY_BITS, RANDOM);
            byte[] encoded = Base64.getEncoder().encode(generator.generateKey().getEncoded());
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try {
                Files.createFile(file);
                if (file.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                    Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
                }
                Files.write(file, encoded);
            } catch (FileAlreadyExistsException e) {
                // 并发创建时以已存在的文件为准
            }
        }
        byte[] raw = Base64.getDecoder().decode(new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).trim());
        if (raw.length != KEY_BITS / Byte.SIZE) {
            throw new GeneralSecurityException("invalid aes key length in " + file);
        }
        return new SecretKeySpec(raw, ALGORITHM);
    }
}
