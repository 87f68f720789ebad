/*
 * Guards against a second running instance by holding an exclusive lock on a file named
 * runningFlag in the working directory. lock() keeps the stream and the lock in static fields,
 * which releaseLock() later closes during startup failure or shutdown.
 */
package com.huawei.yinglong.distributed.deploy.starter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上下文
 *
 */
public class Context {
    private static final Logger LOG = LoggerFactory.getLogger(Context.class);

    private static FileOutputStream fos;
    private static FileLock fileLock;

    /**
     * 尝试获取运行锁
     *
     * @return 获取运行锁成功时，返回true
     */
    public static boolean lock() {
        try {
            fos = new FileOutputStream("runningFlag");
            // tryLock returns null instead of blocking when another process holds the lock, which
            // makes lock() return false.
            fileLock = fos.getChannel().tryLock(); // 加锁

            return fileLock != null;
        } catch (Exception e) {
            LOG.error("init running flag failed.");
            return false;
        }
    }

    /**
     * 释放锁
     */
    public static void releaseLock() {
        // The lock is released before its stream is closed, and either field is skipped while it
        // is still null.
        Optional.ofNullable(fileLock).ifPresent(Context::release);
        Optional.ofNullable(fos).ifPresent(Context::release);
    }

    private static void release(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (FileNotFoundException e) {
            LOG.error("release closeable failed, file not found.");
        } catch (Exception exception) {
            LOG.error("release closeable failed.", exception);
        }
    }

    private Context() {
    }
}
