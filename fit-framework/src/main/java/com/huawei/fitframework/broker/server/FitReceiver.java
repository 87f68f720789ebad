/*
 * Handles one incoming remote call: it parses the request metadata, invokes the addressed local
 * fitable with arguments decoded from the request body, and returns response metadata plus the
 * serialized result. Missing or too-new metadata gets an immediate reply with error metadata and
 * an empty body. After the serializer for the request's format is resolved, request tags are
 * applied, a mesh- and trust-decorated proxy is looked up, and the call is executed. From that
 * point on, any Throwable becomes error metadata whose code, message, degradation flag and tags
 * depend on the exception type. The global context is cleared after every call that reaches that
 * stage.
 */
package com.huawei.fitframework.broker.server;

import static com.huawei.fitframework.core.common.util.Validation.notBlank;
import static com.huawei.fitframework.core.common.util.Validation.notNull;

import com.huawei.fit.sdk.context.ClearGlobalContext;
import com.huawei.fit.sdk.context.GetGlobalContext;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.annotation.Value;
import com.huawei.fitframework.broker.Receiver;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.proxy.support.decorator.MeshInDecorator;
import com.huawei.fitframework.broker.client.proxy.support.decorator.TrustDecorator;
import com.huawei.fitframework.broker.serialization.MessageSerializer;
import com.huawei.fitframework.broker.serialization.RequestMetadata;
import com.huawei.fitframework.broker.serialization.ResponseMetadata;
import com.huawei.fitframework.broker.serialization.SerializationService;
import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.broker.serialization.support.DefaultTagLengthValues;
import com.huawei.fitframework.broker.server.entity.RawResponse;
import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.LazyLoader;
import com.huawei.fitframework.exception.DegradableException;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.exception.SystemError;
import com.huawei.fitframework.tlv.TlvSerializer;

import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * 表示 {@link Receiver} 的默认实现。
 */
@Slf4j
@Fitable
public class FitReceiver implements Receiver {
    /**
     * Written into every response and used as the highest request version accepted, so requests
     * with version 3 or above are rejected.
     */
    private static final int CURRENT_METADATA_VERSION = 2;
    /**
     * Used only when metadata is missing and no format can be known; valueFormat turns it into the
     * byte 0xFF.
     */
    private static final int UNKNOWN_FORMAT = -1;
    private static final String FIT_MESH_SOURCE_WORKER_ID = "fit.mesh.sourceWorkerId";

    private final ProxyFactory factory;
    private final SerializationService serializationService;
    /**
     * Deferred so the TlvSerializer beans are listed from the broker client when first needed
     * rather than at construction.
     */
    private final LazyLoader<List<TlvSerializer>> tlvSerializersLoader;
    private final GetGlobalContext getGlobalContext;
    private final ClearGlobalContext clearGlobalContext;
    /**
     * Used only to encode FitException properties into response tags, unlike the loaded
     * serializers, which decode request tags.
     */
    private final TlvSerializer<Map<String, String>> tlvSerializer;
    private final String workerHost;

    /**
     * 使用服务端代理工厂来初始化 {@link FitReceiver}。
     *
     * @param factory 服务端代理工厂的实例，不允许为 {@code null}。
     * @param serializationService 序列化服务的实例，不允许为 {@code null}。
     * @param getGlobalContext 获取上游传递的 meta 信息。
     * @param clearGlobalContext 清理上游传递的 meta 信息。
     * @param tlvSerializer 序列化 exception 的 TLV 序列化器。
     * @param workerHost 宿主的 host。
     * @throws IllegalArgumentException 参数 {@code factory} 和 {@code serializationService} 为 {@code null}。
     */
    public FitReceiver(@Fit ProxyFactory factory, @Fit SerializationService serializationService,
            @Fit GetGlobalContext getGlobalContext, @Fit ClearGlobalContext clearGlobalContext,
            @Fit(alias = "fitExceptionTlvSerializer") TlvSerializer<Map<String, String>> tlvSerializer,
            @Value("${server.host}") String workerHost) {
        this.factory = notNull(factory, "No proxy factory.");
        this.serializationService = notNull(serializationService, "No serialization service.");
        this.tlvSerializersLoader = new LazyLoader<>(() -> new ArrayList<>(factory.getBrokerClient()
                .list(TlvSerializer.class)
                .values()));
        this.getGlobalContext = notNull(getGlobalContext, "No genericable: GetGlobalContext.");
        this.clearGlobalContext = notNull(clearGlobalContext, "No genericable: ClearGlobalContext.");
        this.workerHost = notBlank(workerHost, "No worker host.");
        this.tlvSerializer = tlvSerializer;
    }

    /**
     * @param requestMetadataBytes 请求信息字节数组或者流。
     * @param requestBytes 请求的内容。
     * @return {@link RawResponse} 结构的数据。
     */
    @SuppressWarnings("unchecked")
    @Override
    public RawResponse receive(byte[] requestMetadataBytes, byte[] requestBytes) {
        // Checked before deserializing, since there is nothing to read a version or format from;
        // the reply carries INVALID_REQUEST_METADATA_ERROR and no body, and the global context is
        // not cleared on this path.
        if (requestMetadataBytes == null || requestMetadataBytes.length <= 0) {
            log.error("Received request bytes, but no metadata bytes.");
            return new RawResponse(this.getResponseMetadata(
                    new FitException(SystemError.INVALID_REQUEST_METADATA_ERROR.getCode(),
                            SystemError.INVALID_REQUEST_METADATA_ERROR.getMessage()), UNKNOWN_FORMAT),
                    new byte[0]);
        }
        RequestMetadata reqMetadata = RequestMetadata.deserialize(requestMetadataBytes);
        // The format byte is read unsigned, so 0xFF becomes 255 rather than -1; valueFormat
        // reverses this when writing the response.
        int format = Byte.toUnsignedInt(reqMetadata.getDataFormat());
        // Versions up to 2 pass; a higher version is answered with INVALID_REQUEST_VERSION_ERROR,
        // echoing the requested format.
        if (reqMetadata.getVersion() > CURRENT_METADATA_VERSION) {
            log.error("Received request with higher version. [currentVersion={}, receivedVersion={}]",
                    CURRENT_METADATA_VERSION,
                    reqMetadata.getVersion());
            return new RawResponse(this.getResponseMetadata(
                    new FitException(SystemError.INVALID_REQUEST_VERSION_ERROR.getCode(),
                            SystemError.INVALID_REQUEST_VERSION_ERROR.getMessage()), format),
                    new byte[0]);
        }
        // Resolved before the try block, so an exception thrown here leaves receive directly
        // instead of becoming error metadata, and the finally clearing is not reached.
        MessageSerializer serializer = this.serializationService.require(format);
        try {
            // Request tags go to every loaded TLV serializer before the proxy is built and the
            // arguments are decoded; failures here are reported the same way as fitable failures.
            this.deserializeTlv(reqMetadata.getTagValues());
            Proxy proxy = this.getProxy(reqMetadata);
            // Generic parameter types are collected in declaration order so the serializer can
            // decode the body into an argument array matching the proxy's signature.
            Type[] argumentClasses =
                    proxy.getParameters().stream().map(Parameter::getParameterizedType).toArray(Type[]::new);
            Object[] arguments = serializer.deserializeRequest(argumentClasses, requestBytes);
            Object response = proxy.execute(arguments);
            byte[] responseBytes = serializer.serializeResponse(proxy.getReturnType(), response);
            log.debug("Execute fitable successfully. [genericableId={}, fitableId={}]",
                    reqMetadata.getGenericId(),
                    reqMetadata.getFitId());
            // Success is reported as code 0 with an empty message, no degradation flag and no
            // tags.
            return new RawResponse(this.successfulResponseMetadataBytes(format), responseBytes);
        } catch (Throwable t) {
            log.error("Fail to execute fitable. [genericableId={}, fitableId={}]",
                    reqMetadata.getGenericId(),
                    reqMetadata.getFitId());
            log.debug("Fail to execute fitable.", t);
            // Catching Throwable means errors as well as exceptions come back as metadata with an
            // empty body instead of propagating to the caller of receive.
            byte[] responseMetadata = this.getResponseMetadata(t, format);
            return new RawResponse(responseMetadata, new byte[0]);
        } finally {
            log.debug("Prepare to clear global context.");
            // Runs after both the success and failure paths of the try, so the context is cleared
            // whether or not the fitable succeeded; the result is only logged.
            Boolean isCleared = this.clearGlobalContext.process();
            log.debug("Clear global context: {}.", isCleared);
        }
    }

    private Proxy getProxy(RequestMetadata reqMetadata) {
        // The source worker id is read from the global context and passed, together with this
        // worker's host, to MeshInDecorator; that proxy is then further decorated with
        // TrustDecorator.
        String sourceWorkerId = this.getGlobalContext.process(FIT_MESH_SOURCE_WORKER_ID);
        Proxy proxy = this.factory.getLocalProxy(reqMetadata.getGenericId(), reqMetadata.getFitId());
        return MeshInDecorator.decorate(proxy, sourceWorkerId, this.workerHost).decoratedBy(TrustDecorator::decorate);
    }

    private void deserializeTlv(TagLengthValues tagLengthValues) {
        this.tlvSerializersLoader.get().forEach(tlvSerializer -> tlvSerializer.deserialize(tagLengthValues));
    }

    private byte[] getResponseMetadata(Throwable throwable, int format) {
        byte[] responseMetadata;
        if (throwable instanceof MethodInvocationException) {
            // The wrapper is unwrapped with ExceptionUtils.getActualCause so the reported code and
            // message come from the underlying cause rather than from MethodInvocationException.
            Throwable cause = ExceptionUtils.getActualCause((MethodInvocationException) throwable);
            responseMetadata = handleException(cause, format);
        } else {
            responseMetadata = handleException(throwable, format);
        }
        return responseMetadata;
    }

    private byte[] handleException(Throwable cause, int format) {
        // DegradableException is tested first, so it takes precedence over the FitException branch
        // for an exception matching both; it sets the degradation flag and sends no tags.
        if (cause instanceof DegradableException) {
            DegradableException actualCause = (DegradableException) cause;
            return this.responseMetadataBytes(format,
                    actualCause.getCode(),
                    actualCause.getMessage(),
                    true,
                    null);
        } else if (cause instanceof FitException) {
            FitException actualCause = (FitException) cause;
            // FitException properties reach the caller as TLV tags produced by the injected
            // exception serializer.
            TagLengthValues tagLengthValues = buildTagLengthValues(actualCause.getProperties());
            return this.responseMetadataBytes(format,
                    actualCause.getCode(),
                    actualCause.getMessage(),
                    false,
                    tagLengthValues);
        } else {
            // Any other throwable gets code -1 and its own message, which may be null.
            return this.responseMetadataBytes(format, -1, cause.getMessage(), false, null);
        }
    }

    private TagLengthValues buildTagLengthValues(Map<String, String> properties) {
        TagLengthValues tagLengthValues = new DefaultTagLengthValues();
        tagLengthValues.putTags(tlvSerializer.serialize(properties));
        return tagLengthValues;
    }

    private byte[] successfulResponseMetadataBytes(int format) {
        return this.responseMetadataBytes(format, 0, "", false, null);
    }

    private byte[] responseMetadataBytes(int format, int code, String message, boolean isDegradationException,
            TagLengthValues tagLengthValues) {
        return ResponseMetadata.builder()
                .setVersion((short) CURRENT_METADATA_VERSION)
                .setDataFormat(valueFormat(format))
                .setCode(code)
                .setMessage(message)
                .setDegradationException(isDegradationException)
                .setTagValues(tagLengthValues)
                .build()
                .serialize();
    }

    private static byte valueFormat(int format) {
        // Keeps the low eight bits: 255 and -1 both become the byte 0xFF, matching the unsigned
        // read of the request format.
        return (byte) (format & 0xFF);
    }
}
