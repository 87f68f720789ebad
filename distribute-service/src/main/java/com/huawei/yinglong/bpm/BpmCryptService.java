package com.huawei.yinglong.bpm;

import java.util.Map;

/**
 * Encrypt the business parameters of the process instance to facilitate persistent storage in the database,
 * and decrypt the password information when entering the task for use
 */
public interface BpmCryptService {
    /**
     * Encrypt the process instance business parameters before they are persisted to the database
     *
     * @param business process business parameters
     * @return Whether the encryption is successful
     */
    boolean encryptProcessBusiness(Map<String, Object> business);

    /**
     * During process instance execution, pass encrypted process business parameters into the task thread for decryption
     *
     * @param business process business parameters
     * @return whether decryption is successful
     */
    boolean decryptProcessBusiness(Map<String, Object> business);
}
