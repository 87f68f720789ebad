/*
 * Watches a single file by registering its parent directory with a default-filesystem WatchService
 * for create, modify and delete events when the monitor is built. start blocks the calling thread
 * in a loop. Each time a key is signalled it pauses briefly, drops repeated events and keeps only
 * those naming the watched file. It then hands the file and the event kind name to every
 * registered observer, in registration order. stop closes the service, which ends a blocked start
 * through ClosedWatchServiceException.
 */
package com.huawei.fitframework.plugin.http.server.tomcat.config.support;

import com.huawei.fitframework.plugin.http.server.tomcat.config.FileMonitor;
import com.huawei.fitframework.plugin.http.server.tomcat.exception.HttpsConfigMonitorException;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.extern.slf4j.Slf4j;

/**
 * 基于 {@link WatchService} 的文件监控器。
 */
@Slf4j
public class WatchServiceFileMonitor implements FileMonitor {
    /**
     * Milliseconds to sleep after a key is signalled, so events from one change can gather on the
     * key first.
     */
    private static final long AWAIT_TIME = 10L;

    private final Path filePath;
    private final WatchService watchService;
    private final List<BiConsumer<File, String>> observerList;

    public WatchServiceFileMonitor(String file) {
        this.filePath = Paths.get(file);
        this.observerList = new ArrayList<>();
        this.watchService = this.getWatchService();
    }

    @Override
    public void registerObserver(BiConsumer<File, String> observer) {
        this.observerList.add(observer);
    }

    @Override
    public void start() {
        String threadName = Thread.currentThread().getName();
        try {
            WatchKey watchKey;
            // The loop also ends when a key cannot be reset or the service is closed.
            while (!Thread.interrupted()) {
                watchKey = this.watchService.take();
                // 短暂等待后再读取该键上积累的事件。
                Thread.sleep(WatchServiceFileMonitor.AWAIT_TIME);
                // Events are compared with equals for distinct, and the name filter runs before
                // any observer is called.
                watchKey.pollEvents().stream()
                        .distinct() // 去除重复事件。
                        .filter(this::isMonitorFile)
                        .forEach(this::notifyObservers);
                // The key must be reset to be signalled again; false means it is no longer valid,
                // for example after the directory becomes inaccessible.
                boolean valid = watchKey.reset();
                if (!valid) {
                    log.error("Watch key reset failed. [thread={}]", threadName);
                    return;
                }
            }
        } catch (InterruptedException e) {
            log.error("Thread is interrupted. [thread={}]", threadName);
        } catch (ClosedWatchServiceException e) {
            log.warn("Watch service is closed.");
        }
    }

    private WatchService getWatchService() {
        try {
            WatchService newWatchService = FileSystems.getDefault().newWatchService();
            // The path must have a parent directory; events arrive for every entry in that
            // directory and are narrowed later.
            this.filePath.getParent()
                    .register(newWatchService, StandardWatchEventKinds.ENTRY_MODIFY,
                            StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_CREATE);
            return newWatchService;
        } catch (IOException e) {
            throw new HttpsConfigMonitorException(e.getMessage(), e);
        }
    }

    private boolean isMonitorFile(WatchEvent<?> event) {
        // Only the final name is compared: watching /etc/ssl/server.pem, an event for server.pem
        // passes, one for server.key does not.
        return event.context().toString().equals(this.filePath.getFileName().toString());
    }

    private void notifyObservers(WatchEvent<?> watchEvent) {
        // Each observer gets the watched file and a kind name such as ENTRY_MODIFY or
        // ENTRY_DELETE.
        this.observerList.forEach(observer -> observer.accept(this.filePath.toFile(), watchEvent.kind().name()));
    }

    @Override
    public void stop() {
        try {
            // Closing makes a take() blocked in start throw ClosedWatchServiceException, so the
            // loop exits.
            this.watchService.close();
        } catch (IOException e) {
            log.error("Close watch service failed. [errorMsg={}]", e.getMessage(), e);
            throw new HttpsConfigMonitorException(e.getMessage(), e);
        }
    }
}
