/*
 * Receives every HTTP request under a catch-all path and runs it through one workflow graph of
 * named nodes, built once when the servlet is constructed. Injected services and configuration
 * limits go into the node constructors. Per-request objects (request, response, servlet context,
 * the TTL header list and the time-to-live) travel in a fresh Input on each call. After mapping
 * and extraction, a run ends in one of three ways: execute and write the response, download and
 * write a file, or generate a request id and do a fluent download. OPTIONS is answered from the
 * mapping repository without the workflow.
 */
package com.huawei.fit.plugin.gateway.servlet;

import com.huawei.fit.hakuna.kernel.broker.client.GenericDownload;
import com.huawei.fit.hakuna.kernel.broker.client.GenericInvokeV2;
import com.huawei.fit.hakuna.system.file.downloader.client.DownloadV2;
import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.exception.HttpServerException;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fit.plugin.gateway.workflow.AfterFluentDownloadNode;
import com.huawei.fit.plugin.gateway.workflow.BeforeExecuteNode;
import com.huawei.fit.plugin.gateway.workflow.BeforeExtractHttpBodyNode;
import com.huawei.fit.plugin.gateway.workflow.DownloadNode;
import com.huawei.fit.plugin.gateway.workflow.ExecuteNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractContextNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractHttpBinaryBodyNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractHttpMultipartBodyNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractHttpRawBodyNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractParamNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractPathVariableNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractSystemHeaderNode;
import com.huawei.fit.plugin.gateway.workflow.ExtractTimeoutNode;
import com.huawei.fit.plugin.gateway.workflow.FluentDownloadNode;
import com.huawei.fit.plugin.gateway.workflow.GenerateRequestIdNode;
import com.huawei.fit.plugin.gateway.workflow.MappingNode;
import com.huawei.fit.plugin.gateway.workflow.WriteFileNode;
import com.huawei.fit.plugin.gateway.workflow.WriteResponseNode;
import com.huawei.fit.plugin.gateway.workflow.service.FluentDownloadCache;
import com.huawei.fit.plugin.gateway.workflow.service.HttpRequestExtractor;
import com.huawei.fit.plugin.gateway.workflow.service.HttpResponseHandler;
import com.huawei.fit.plugin.gateway.workflow.service.WebExceptionHandler;
import com.huawei.fit.sdk.context.PutGlobalContext;
import com.huawei.fit.sdk.context.RemoveGlobalContext;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.conf.ConfigurationLoader;
import com.huawei.fitframework.broker.server.http.FitServletSupplier;
import com.huawei.fitframework.broker.server.http.RequestMapping;
import com.huawei.fitframework.core.common.util.MapBuilder;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.serialization.JsonSerializer;
import com.huawei.fitframework.workflow.Input;
import com.huawei.fitframework.workflow.Node;
import com.huawei.fitframework.workflow.Workflow;
import com.huawei.fitframework.workflow.support.DefaultStartNode;
import com.huawei.fitframework.workflow.support.DefaultStopNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Fitable
@RequestMapping("/*")
public class DispatchServlet extends HttpServlet implements FitServletSupplier {
    /**
     * Built from the injected factory in the constructor and queried both by the Rest Mapping node
     * and directly by doOptions.
     */
    private final MappingRepository mappingRepository;
    private final GenericDownload genericDownload;
    private final GenericInvokeV2 genericInvoke;
    private final PutGlobalContext putGlobalContext;
    private final RemoveGlobalContext removeGlobalContext;
    private final JsonSerializer jsonSerializer;
    private final FluentDownloadCache fluentDownloadCache;
    private final DownloadV2 clientDownloader;
    private final HttpRequestExtractor httpRequestExtractor;
    private final HttpResponseHandler httpResponseHandler;
    private final WebExceptionHandler webExceptionHandler;
    private final ConfigurationLoader configurationLoader;
    /**
     * No node constructor takes timeToLive or headersWithTtl. Both are put into every request's
     * Input instead, so nodes read them per run.
     */
    private final int timeToLive;
    private final List<String> headersWithTtl;
    /**
     * Handed to the Execute and Download nodes only.
     */
    private final int defaultErrorCode;
    /**
     * Handed to ExtractSystemHeaderNode only.
     */
    private final int maxHeaderLength;
    /**
     * Handed to ExtractTimeoutNode only.
     */
    private final long maxExecutionTimeout;
    /**
     * Unlike the numeric settings, this value is not passed through Validation.notNull. It reaches
     * the Execute, Download and Fluent Download nodes as given.
     */
    private final String whiteHeaders;
    /**
     * Not final because constructWorkflow assigns it. It is set once during construction, and each
     * request starts its own run from it through create().
     */
    private Workflow workflow;

    public DispatchServlet(@Fit MappingRepository.Factory repoFactory,
            @Fit GenericDownload genericDownload,
            @Fit GenericInvokeV2 genericInvoke,
            @Fit PutGlobalContext putGlobalContext, @Fit RemoveGlobalContext removeGlobalContext,
            @Fit JsonSerializer jsonSerializer, @Fit FluentDownloadCache fluentDownloadCache,
            @Fit HttpRequestExtractor httpRequestExtractor, @Fit HttpResponseHandler httpResponseHandler,
            @Fit DownloadV2 clientDownloader, @Fit WebExceptionHandler webExceptionHandler,
            @Value("${server.transmission.time-to-live}") Integer timeToLive,
            @Value("${server.transmission.headers}") List<String> headersWithTtl,
            @Value("${server.error.default-code}") Integer defaultCode,
            @Value("${server.allowed.max-header-length}") Integer maxHeaderLength,
            @Value("${server.allowed.max-execution-timeout}") Long maxExecutionTimeout,
            @Value("${server.transmission.white-headers}") String whiteHeaders,
            @Fit ConfigurationLoader configurationLoader) {
        // MappingRepository.get turns the injected factory into the single repository shared by
        // the mapping node and the OPTIONS lookup.
        this.mappingRepository = MappingRepository.get(repoFactory);
        this.genericDownload = genericDownload;
        this.genericInvoke = genericInvoke;
        this.putGlobalContext = putGlobalContext;
        this.removeGlobalContext = removeGlobalContext;
        this.jsonSerializer = jsonSerializer;
        this.fluentDownloadCache = fluentDownloadCache;
        this.httpRequestExtractor = httpRequestExtractor;
        this.httpResponseHandler = httpResponseHandler;
        this.clientDownloader = clientDownloader;
        this.webExceptionHandler = webExceptionHandler;
        this.configurationLoader = configurationLoader;
        // Each of the four numeric settings goes through Validation.notNull with a message naming
        // its config key. headersWithTtl and whiteHeaders are stored unchecked.
        this.timeToLive = Validation.notNull(timeToLive,
                "No time-to-live config. [config=server.transmission.time-to-live]");
        this.headersWithTtl = headersWithTtl;
        this.defaultErrorCode = Validation.notNull(defaultCode, "No default-code config. "
                + "[config=server.error.default-code]");
        this.maxHeaderLength = Validation.notNull(maxHeaderLength,
                "No max-header-length config. [config=server.allowed.max-header-length]");
        this.maxExecutionTimeout = Validation.notNull(maxExecutionTimeout,
                "No max-execution-timeout config. [config=server.allowed.max-execution-timeout]");
        this.whiteHeaders = whiteHeaders;
        // Must stay last: constructNodes passes the fields assigned above into node constructors,
        // so building the graph earlier would give the nodes null services and zero limits.
        this.constructWorkflow();
    }

    /**
     * Wires the node instances together by the exact names used as keys in constructNodes. A
     * misspelled name makes nodes.get return null for that line. Conditional lines leave Before
     * Extract Http Body, Before Execute and After Fluent Download, each guarded by a predicate
     * that reads nextNodeName from the Input. handleRequest never puts that key, so its value must
     * come from within the run.
     */
    private void constructWorkflow() {
        Map<String, Node> nodes = this.constructNodes();
        // Example: leaving Before Extract Http Body with nextNodeName "Extract Http Raw Body", the
        // run goes Raw Body, then Extract Genericable Params, Extract Context, Extract Timeout,
        // Before Execute. If nextNodeName is then "Execute", it continues to Write Response and
        // Stop. A blank value at the first fork skips the body nodes and goes straight to the
        // params node.
        this.workflow = Workflow.builder()
                .name("Rest Gateway")
                .addLine(nodes.get("Start"), nodes.get("Rest Mapping"))
                .addLine(nodes.get("Rest Mapping"), nodes.get("Extract System Headers"))
                .addLine(nodes.get("Extract System Headers"), nodes.get("Extract Path Variables"))
                .addLine(nodes.get("Extract Path Variables"), nodes.get("Before Extract Http Body"))
                .addLine(nodes.get("Before Extract Http Body"), nodes.get("Extract Http Multipart Body"),
                        this::isNextExtractHttpMultipartBodyNode)
                .addLine(nodes.get("Before Extract Http Body"), nodes.get("Extract Http Raw Body"),
                        this::isNextExtractHttpRawBodyNode)
                .addLine(nodes.get("Before Extract Http Body"), nodes.get("Extract Http Binary Body"),
                        this::isNextExtractHttpBinaryBodyNode)
                .addLine(nodes.get("Before Extract Http Body"), nodes.get("Extract Genericable Params"),
                        this::isNextExtractParamNode)
                .addLine(nodes.get("Extract Http Multipart Body"), nodes.get("Extract Genericable Params"))
                .addLine(nodes.get("Extract Http Raw Body"), nodes.get("Extract Genericable Params"))
                .addLine(nodes.get("Extract Http Binary Body"), nodes.get("Extract Genericable Params"))
                .addLine(nodes.get("Extract Genericable Params"), nodes.get("Extract Context"))
                .addLine(nodes.get("Extract Context"), nodes.get("Extract Timeout"))
                .addLine(nodes.get("Extract Timeout"), nodes.get("Before Execute"))
                .addLine(nodes.get("Before Execute"), nodes.get("Download"), this::isNextDownloadNode)
                .addLine(nodes.get("Before Execute"), nodes.get("Generate RequestId"), this::isNextGenerateRequestIdNode)
                .addLine(nodes.get("Before Execute"), nodes.get("Execute"), this::isNextExecuteNode)
                .addLine(nodes.get("Download"), nodes.get("Write File"))
                .addLine(nodes.get("Execute"), nodes.get("Write Response"))
                .addLine(nodes.get("Write File"), nodes.get("Stop"))
                .addLine(nodes.get("Write Response"), nodes.get("Stop"))
                .addLine(nodes.get("Generate RequestId"), nodes.get("Fluent Download"))
                .addLine(nodes.get("Fluent Download"), nodes.get("After Fluent Download"))
                .addLine(nodes.get("After Fluent Download"), nodes.get("Write Response"), this::isNextWriteResponseNode)
                .addLine(nodes.get("After Fluent Download"), nodes.get("Stop"), this::isNextDefaultStopNode)
                .build();
    }

    /**
     * One of two exits from After Fluent Download. With "Stop", the run ends there without passing
     * through Write Response.
     */
    private boolean isNextDefaultStopNode(Input input) {
        String nodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nodeName, "Stop");
    }

    /**
     * The other After Fluent Download exit. Write Response is also reached unconditionally from
     * Execute, so both paths share the same final writer.
     */
    private boolean isNextWriteResponseNode(Input input) {
        String nodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nodeName, "Write Response");
    }

    /**
     * The three Before Execute predicates compare against three different strings, so any one
     * nextNodeName value satisfies at most one of them.
     */
    private boolean isNextExecuteNode(Input input) {
        String nextNodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nextNodeName, "Execute");
    }

    /**
     * Taken when nextNodeName equals "Fluent Download". The run then passes through Generate
     * RequestId before reaching the Fluent Download node.
     */
    private boolean isNextGenerateRequestIdNode(Input input) {
        String nextNodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nextNodeName, "Fluent Download");
    }

    /**
     * Taken when nextNodeName is "Download". That branch ends through Write File rather than Write
     * Response.
     */
    private boolean isNextDownloadNode(Input input) {
        String nextNodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nextNodeName, "Download");
    }

    /**
     * A blank nextNodeName means the request needs no body extraction, so the run skips all three
     * body nodes. The sibling predicates at this fork need an exact node name, so only this
     * predicate can accept a blank value.
     */
    private boolean isNextExtractParamNode(Input input) {
        String nodeName = input.get("nextNodeName", String.class);
        return StringUtils.isBlank(nodeName);
    }

    private boolean isNextExtractHttpBinaryBodyNode(Input input) {
        String nodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nodeName, "Extract Http Binary Body");
    }

    private boolean isNextExtractHttpRawBodyNode(Input input) {
        String nodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nodeName, "Extract Http Raw Body");
    }

    /**
     * Binary, raw and multipart body nodes each lead unconditionally to Extract Genericable
     * Params, so every branch from Before Extract Http Body rejoins the same path.
     */
    private boolean isNextExtractHttpMultipartBodyNode(Input input) {
        String nodeName = input.get("nextNodeName", String.class);
        return Objects.equals(nodeName, "Extract Http Multipart Body");
    }

    /**
     * Called once from the constructor, so each node exists once per servlet and is reused by
     * every request's run. The keys are the names constructWorkflow looks up, and configuration
     * reaches the nodes only through these constructor arguments.
     */
    private Map<String, Node> constructNodes() {
        return MapBuilder.<String, Node>get()
                .put("Start", new DefaultStartNode())
                .put("Stop", new DefaultStopNode())
                .put("Rest Mapping", new MappingNode(this.mappingRepository))
                .put("Extract System Headers", new ExtractSystemHeaderNode(this.maxHeaderLength))
                .put("Extract Path Variables", new ExtractPathVariableNode())
                .put("Before Extract Http Body", new BeforeExtractHttpBodyNode())
                .put("Extract Http Multipart Body", new ExtractHttpMultipartBodyNode(this.httpRequestExtractor))
                .put("Extract Http Raw Body", new ExtractHttpRawBodyNode(this.httpRequestExtractor))
                .put("Extract Http Binary Body", new ExtractHttpBinaryBodyNode(this.httpRequestExtractor))
                .put("Extract Genericable Params", new ExtractParamNode(this.httpRequestExtractor, this.jsonSerializer))
                .put("Extract Context", new ExtractContextNode(this.httpRequestExtractor, this.jsonSerializer))
                .put("Extract Timeout", new ExtractTimeoutNode(this.maxExecutionTimeout))
                .put("Execute", new ExecuteNode(this.putGlobalContext, this.removeGlobalContext, this.jsonSerializer,
                        this.genericInvoke, this.httpResponseHandler, this.webExceptionHandler, this.defaultErrorCode,
                        this.whiteHeaders))
                .put("Download",
                        new DownloadNode(this.putGlobalContext, this.removeGlobalContext, this.jsonSerializer,
                                this.genericDownload, this.httpResponseHandler, this.defaultErrorCode,
                                this.whiteHeaders))
                .put("Generate RequestId", new GenerateRequestIdNode())
                .put("Fluent Download", new FluentDownloadNode(this.putGlobalContext, this.removeGlobalContext,
                        this.jsonSerializer, this.fluentDownloadCache, this.clientDownloader,
                        this.webExceptionHandler, this.httpResponseHandler, this.whiteHeaders))
                .put("After Fluent Download", new AfterFluentDownloadNode())
                .put("Write Response", new WriteResponseNode())
                .put("Write File", new WriteFileNode())
                .put("Before Execute", new BeforeExecuteNode(this.configurationLoader))
                .build();
    }

    /**
     * Returns this same instance, so the object served is the one whose workflow was built in the
     * constructor.
     */
    @Override
    public Servlet servlet() {
        return this;
    }

    /**
     * HttpServlet.service has no dispatch for PATCH, so PATCH is sent to handleRequest before
     * delegating. Every other method goes through HttpServlet's own dispatch to the do* overrides
     * below.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpMethod httpMethod = HttpMethod.from(request.getMethod());
        if (httpMethod == HttpMethod.PATCH) {
            this.handleRequest(request, response);
        } else {
            super.service(request, response);
        }
    }

    /**
     * Answers OPTIONS without starting the workflow, so none of the extraction or execution nodes
     * run for it.
     */
    @Override
    protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The lookup tries each known method with the request URI and keeps the first mapping found.
        Optional<RestMapping> restMappingOptional = Optional.empty();
        for (HttpMethod candidateMethod : HttpMethod.values()) {
            restMappingOptional = this.mappingRepository.get(request.getRequestURI(), candidateMethod);
            if (restMappingOptional.isPresent()) {
                break;
            }
        }
        if (!restMappingOptional.isPresent()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        RestMapping restMapping = restMappingOptional.get();
        // Allow carries a single method name, from the first match in HttpMethod.values() order,
        // even when the URI is mapped under several methods. For example, a URI mapped for both
        // GET and POST reports whichever of the two the enum declares first. No status is set, so
        // the response keeps its default 200.
        HttpMethod allowHttpMethod = restMapping.getMethod();
        response.setHeader("Allow", allowHttpMethod.name());
    }

    /**
     * GET, POST, PUT and DELETE share one path into the workflow. The method stays on the request
     * object that the run receives.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        this.handleRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        this.handleRequest(request, response);
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        this.handleRequest(request, response);
    }

    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws IOException {
        this.handleRequest(request, response);
    }

    /**
     * Builds a new Input on every call and starts a new run from the shared graph. Per-request
     * state lives only in that Input, never in this servlet's fields.
     */
    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            Input input = Input.builder()
                    .put("request", request)
                    .put("response", response)
                    .put("servletContext", this.getServletContext())
                    .put("headersWithTtl", this.headersWithTtl)
                    .put("timeToLive", this.timeToLive)
                    .build();
            // Nodes in the run write the response. This method writes nothing itself unless an
            // exception reaches the catch below.
            this.workflow.create().start(input);
        } catch (Exception e) {
            // Any Exception from building the Input or from the run lands here and is logged with
            // its stack trace before the error reply.
            log.error(e.getMessage(), e);
            // The exception message is sent to the client as the error text, with the status an
            // HttpServerException carries, else 500. If a node has already committed the response,
            // sendError throws IllegalStateException, which escapes this method because it is
            // outside the try.
            response.sendError(e instanceof HttpServerException ? ((HttpServerException) e).getHttpCode()
                    : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }
}
