/*
 * Carries a file's name and raw content bytes as a Lombok data bean with generated accessors.
 */
package com.huawei.fit.broker.server.entity;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FileDescriptor {
    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件内容
     */
    private byte[] fileContent;


    /**
     * The Lombok builder creates instances through this private constructor, while the no-argument
     * constructor leaves both fields null.
     */
    @Builder
    private FileDescriptor(String fileName,byte[] fileContent){
        this.fileName = fileName;
        this.fileContent = fileContent;
    }
}
