/*
 * Drives the debugger console on standard input and output: it prints a prompt naming the worker,
 * reads one line, strips terminal escape sequences and returns the command if anything remains.
 * Startup output is gated on a volatile flag. onApplicationStarted subscribes this instance to the
 * default ApplicationStartupCompletedListener, onApplicationStartupCompleted sets the flag, and
 * printStartupMessage waits for it before printing the banner and configuration.
 */
package com.huawei.fitframework.debug.service.impl;

import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Order;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.conf.Config;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.ThreadUtils;
import com.huawei.fitframework.debug.service.BannerService;
import com.huawei.fitframework.debug.service.CmdIoService;
import com.huawei.fitframework.runtime.ApplicationStartedObserver;
import com.huawei.fitframework.runtime.ApplicationStartupCompletedListener;
import com.huawei.fitframework.runtime.ApplicationStartupCompletedObserver;
import com.huawei.fitframework.runtime.PluginBrief;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

/**
 * Command IO service implementation.
 */
@Fitable
@Slf4j
@Order(-700)
public class CmdIoServiceImpl implements CmdIoService, ApplicationStartupCompletedObserver, ApplicationStartedObserver {
    /**
     * The {0} placeholder takes the worker id, so a worker "w1" gets the prompt "[fit@w1]$ ".
     */
    private static final String DEBUG_PROMPT_FORMATTER = "[fit@{0}]$ ";

    /**
     * Anchored at the start, this matches a leading "[" and one capital letter, such as "[A".
     * Because trim drops a leading ESC character (it sorts below space), a sequence typed first
     * reaches the filter in this form.
     */
    private static final Pattern ESCAPE_CHAR_START_PATTERN = Pattern.compile("^\\[[A-Z]");
    /**
     * Matches ESC, "[", one capital letter or digit and an optional "~" anywhere in the line, so
     * both ESC[A and ESC[3~ match.
     */
    private static final Pattern ESCAPE_CHAR_PATTERN = Pattern.compile("\u001B\\[[A-Z0-9][~]?");
    private static final String ESCAPE_CHAR_PROMPT = "Escape chars detected, remove those chars before execution: {0}";

    private static final String START_SUCCESS = "Start success";
    private static final String REGISTRY_SERVICES_MSG = "System is registering services. Please wait a moment...";

    private static final String DEBUG_PORT_FORMATTER = "Debug port: {0}";
    private static final String DEBUG_PORT_KEY = "debug.port";

    private static final String ENVIRONMENT_FORMATTER = "Current environment: {0}";
    private static final String ENVIRONMENT_KEY = "worker.environment";

    private final String prompt;
    private final BannerService bannerService;
    private final Config config;
    private final BrokerClient brokerClient;
    /**
     * One reader serves all reads, since a BufferedReader may read ahead and a fresh one per call
     * could lose buffered input; it decodes with the platform default charset.
     */
    private final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset()));

    /**
     * Written by the startup-completed callback and polled by printStartupMessage; volatile makes
     * the write visible to the polling thread.
     */
    private volatile boolean applicationStartupCompleted = false;

    /**
     * A constructor for the command service.
     *
     * @param bannerService provide banner info
     * @param config provide config
     * @param brokerClient provide broker client
     * @param workerId value injection for current worker id
     */
    public CmdIoServiceImpl(@Fit BannerService bannerService, @Fit Config config, @Fit BrokerClient brokerClient,
            @Value("${server.id}") String workerId) {
        this.prompt = StringUtils.format(DEBUG_PROMPT_FORMATTER, workerId);
        this.bannerService = bannerService;
        this.config = config;
        this.brokerClient = brokerClient;
    }

    @Override
    public Optional<String> readCommand() {
        try {
            this.print(this.prompt);
            // Trimming runs before filtering and not after, so "[A help" becomes " help" with its
            // space kept. A line that is blank after both steps yields an empty Optional.
            String command = this.filterEscapeChars(this.reader.readLine().trim());
            return StringUtils.isNotBlank(command) ? Optional.of(command) : Optional.empty();
        } catch (IOException e) {
            log.error(e.getClass().getName(), e);
            this.println("Read command io error");
            return Optional.empty();
        }
    }

    private String filterEscapeChars(String rawCommand) {
        // When neither pattern occurs, the line is returned unchanged and no notice is printed.
        // Otherwise the leading form is removed first, then every ESC sequence; for example
        // "[Ahelp" becomes "help", and the user is shown the cleaned command.
        if (!ESCAPE_CHAR_PATTERN.matcher(rawCommand).find() && !ESCAPE_CHAR_START_PATTERN.matcher(rawCommand).find()) {
            return rawCommand;
        }
        String command = rawCommand.replaceAll(ESCAPE_CHAR_START_PATTERN.pattern(), "")
                .replaceAll(ESCAPE_CHAR_PATTERN.pattern(), "");
        this.println(StringUtils.format(ESCAPE_CHAR_PROMPT, command));
        return command;
    }

    @Override
    public void printStartupMessage() {
        this.println(REGISTRY_SERVICES_MSG);
        // Blocks the calling thread, checking the flag every 200 ms, and returns only after
        // onApplicationStartupCompleted has run.
        while (true) {
            if (!this.applicationStartupCompleted) {
                ThreadUtils.sleep(200L);
            } else {
                break;
            }
        }
        this.println(this.bannerService.loadBanner());
        this.println(START_SUCCESS);
        this.printConfigParam(DEBUG_PORT_KEY, DEBUG_PORT_FORMATTER);
        this.printConfigParam(ENVIRONMENT_KEY, ENVIRONMENT_FORMATTER);
    }

    private void printConfigParam(String configKey, String formatter) {
        // The value is cast to String and printed only when not blank, so an unset port or
        // environment adds no line.
        String configValue = ObjectUtils.cast(this.config.get(this, configKey));
        if (StringUtils.isNotBlank(configValue)) {
            this.println(StringUtils.format(formatter, configValue));
        }
    }

    @Override
    public void print(Object message) {
        System.out.print(message);
    }

    @Override
    public void println(Object message) {
        System.out.println(message);
    }

    @Override
    public void onApplicationStartupCompleted() {
        this.applicationStartupCompleted = true;
    }

    @Override
    public void onApplicationStarted(List<PluginBrief> plugins) {
        // Subscribes this instance to the listener resolved by alias "default".
        // onApplicationStartupCompleted, the only writer of the flag, is the observer callback
        // this instance implements.
        ApplicationStartupCompletedListener listener =
                this.brokerClient.getProxyByAlias(ApplicationStartupCompletedListener.class, "default");
        listener.addObserver(this);
    }
}
