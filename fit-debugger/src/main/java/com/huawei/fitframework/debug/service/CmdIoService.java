package com.huawei.fitframework.debug.service;

import com.huawei.fitframework.annotation.Genericable;

import java.util.Optional;

/**
 * Description: Command IO service.<br/>
 */
@Genericable
public interface CmdIoService {
    /**
     * InputStream to read.
     *
     * @return command inputted
     */
    Optional<String> readCommand();

    /**
     * Print outputs.
     *
     * @param output outputs to print without LF
     */
    void print(Object output);

    /**
     * Print outputs with a LF.
     *
     * @param output outputs to print with LF
     */
    void println(Object output);

    /**
     * Print start message.
     */
    void printStartupMessage();
}
