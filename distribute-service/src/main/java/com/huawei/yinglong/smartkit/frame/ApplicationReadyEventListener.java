/*
 * Records whether Spring Boot has published its ready event, so the system controller can report
 * start-up status. When the event arrives it first runs the tool service's ready hook, then raises
 * the flag that isApplicationReady returns.
 */
package com.huawei.yinglong.smartkit.frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * run when application ready.
 */
@Component
public class ApplicationReadyEventListener implements ApplicationListener<ApplicationReadyEvent> {
    private static final Logger log = LoggerFactory.getLogger(ApplicationReadyEventListener.class);
    /**
     * Volatile because the event thread writes it and HTTP request threads read it without
     * locking.
     */
    private volatile boolean applicationReady = false;
    private final ToolManageService toolManageService;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        log.info("application ready now.");
        this.toolManageService.applicationReadyListener();
        // Set only after the hook returns, so a ready check answers false while the hook runs, and
        // stays false if it throws.
        applicationReady = true;
    }

    public ApplicationReadyEventListener(ToolManageService toolManageService) {
        this.toolManageService = toolManageService;
    }

    /**
     * get application start status
     *
     * @return application ready status
     */
    public boolean isApplicationReady() {
        return applicationReady;
    }
}
