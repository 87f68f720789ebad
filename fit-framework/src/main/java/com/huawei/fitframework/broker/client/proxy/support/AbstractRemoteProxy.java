/*
 * Provides the template for proxies that call a fitable on a remote worker. Each constructor picks
 * one serialization format, the first of the set the subclass computes, and fetches the message
 * serializer for it. Execute then builds request metadata (versions, format byte, ids and TLV tags
 * from every registered TlvSerializer), lets the subclass serialize the arguments, and sends both
 * through a RequestResponseV4 sender chosen by the endpoint's protocol number. The
 * protocol-to-sender map is built lazily on first use from the local fitables whose configuration
 * carries a "protocol:<n>" tag. A zero response code is decoded by the subclass; any other code
 * becomes a DegradableException or a FitException, and network-category failures first report the
 * worker address as unavailable.
 */
package com.huawei.fitframework.broker.client.proxy.support;

import com.huawei.fit.hakuna.kernel.broker.client.RequestResponseV4;
import com.huawei.fit.hakuna.kernel.broker.client.entity.RequestContext;
import com.huawei.fit.hakuna.kernel.broker.shared.entity.FitResponse;
import com.huawei.fit.hakuna.kernel.registry.listener.MarkFitableAddressStatus;
import com.huawei.fit.hakuna.kernel.registry.shared.entity.Worker;
import com.huawei.fit.hakuna.kernel.shared.entity.Fitable;
import com.huawei.fit.hakuna.shared.entity.Address;
import com.huawei.fitframework.broker.client.InvokeContext;
import com.huawei.fitframework.broker.client.filter.Target;
import com.huawei.fitframework.broker.client.proxy.ProxyFactory;
import com.huawei.fitframework.broker.client.util.EndpointUtils;
import com.huawei.fitframework.broker.conf.FitableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.broker.serialization.GenericVersion;
import com.huawei.fitframework.broker.serialization.MessageSerializer;
import com.huawei.fitframework.broker.serialization.RequestMetadata;
import com.huawei.fitframework.broker.serialization.ResponseMetadata;
import com.huawei.fitframework.broker.serialization.SerializationService;
import com.huawei.fitframework.broker.serialization.TagLengthValues;
import com.huawei.fitframework.broker.serialization.support.DefaultTagLengthValues;
import com.huawei.fitframework.core.common.util.CollectionUtils;
import com.huawei.fitframework.core.common.util.ExceptionUtils;
import com.huawei.fitframework.core.common.util.LazyLoader;
import com.huawei.fitframework.core.common.util.ObjectUtils;
import com.huawei.fitframework.core.common.util.StringUtils;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.DegradableException;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.exception.SystemError;
import com.huawei.fitframework.tlv.TlvSerializer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 为远程代理提供模板。
 */
@Slf4j
public abstract class AbstractRemoteProxy extends AbstractProxy {
    /**
     * Matches a whole tag such as "protocol:2", capturing the digits as group 1; "protocol:" alone
     * or "protocol:x" do not match.
     */
    private static final Pattern PROTOCOL_PATTERN = Pattern.compile("^protocol:(\\d+)$");
    private static final int PROTOCOL_GROUP = 1;

    /**
     * Version 1.0.0, written into the metadata of every request this class sends.
     */
    private static final GenericVersion GENERIC_VERSION = GenericVersion.builder()
            .setMajor((byte) 1)
            .setMinor((byte) 0)
            .setRevision((byte) 0)
            .build();

    /**
     * Alias of the TlvSerializer that decodes error properties from the tag values of a failed
     * response.
     */
    private static final String FIT_EXCEPTION_TLV_SERIALIZER_ALIAS = "fitExceptionTlvSerializer";

    @Getter
    private final Target target;
    /**
     * Fixed once at construction and used for both the metadata format byte and the message
     * serializer, so requests and responses always agree on format.
     */
    private final int format;
    private final SerializationService serializationService;
    @Getter
    private final MessageSerializer messageSerializer;
    /**
     * Built on the first call to get, so configuration is only read when a request is actually
     * sent.
     */
    private final LazyLoader<Map<Integer, RequestResponseV4>> protocolMapLoader;

    /**
     * 通过代理工厂、泛服务标识、伪实现标识和请求的目标、上下文数据来初始化 {@link AbstractRemoteProxy} 类的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableId 表示待执行的泛服务的标识的 {@link String}。
     * @param fitableId 表示待执行的伪实现的标识的 {@link String}。
     * @param target 表示请求的目标的 {@link Target}。
     * @param invokeContext 表示调用上下文数据的 {@link InvokeContext}。
     */
    public AbstractRemoteProxy(ProxyFactory factory, String genericableId, String fitableId, Target target,
            InvokeContext invokeContext) {
        // The serialization service must be assigned before chooseFormat, because the subclass's
        // computeAvailableFormats may call getSupportedFormats, which reads it. That subclass
        // method runs here, before any subclass constructor body, so it can rely only on state set
        // up by this class and its superclass.
        super(factory, genericableId, fitableId, invokeContext);
        this.target = target;
        this.serializationService =
                factory.getCachedBrokerClient().getProxy(SerializationService.class);
        this.format = chooseFormat(this.target);
        this.messageSerializer = this.serializationService.require(this.format);
        this.protocolMapLoader = new LazyLoader<>(this::initSenders);
    }

    /**
     * 通过代理工厂、泛服务类型、伪实现标识和请求的目标、上下文数据来初始化 {@link AbstractRemoteProxy} 类的新实例。
     *
     * @param factory 表示代理工厂的 {@link ProxyFactory}。
     * @param genericableClass 表示待执行的泛服务所在接口的类型的 {@link Class}{@code <?>}。
     * @param fitableId 表示待执行的伪实现的标识的 {@link String}。
     * @param target 表示请求的目标的 {@link Target}。
     * @param invokeContext 表示调用上下文数据的 {@link InvokeContext}。
     */
    public AbstractRemoteProxy(ProxyFactory factory, Class<?> genericableClass, String fitableId, Target target,
            InvokeContext invokeContext) {
        // Same assignment order as the other constructor; here the genericable is given by its
        // interface class and null is passed for the id.
        super(factory, genericableClass, null, fitableId, invokeContext);
        this.target = target;
        this.serializationService =
                factory.getCachedBrokerClient().getProxy(SerializationService.class);
        this.format = chooseFormat(this.target);
        this.messageSerializer = this.serializationService.require(this.format);
        this.protocolMapLoader = new LazyLoader<>(this::initSenders);
    }

    /**
     * Metadata is built before the arguments are serialized, and both finish before anything is
     * sent, so a serialization failure never reaches the network.
     */
    @Override
    public <T> T execute(Object... args) {
        if (log.isDebugEnabled()) {
            log.debug("Prepare to execute {} proxy. [genericableClass={}, genericableId={}, fitableId={}, target={}]",
                    this.getClass().getSimpleName(),
                    this.getGenericableClassName().orElse(null),
                    this.getGenericableId(),
                    this.getFitableId(),
                    this.target);
        }
        FitResponse rawResponse = this.requestResponse(this.target,
                this.getRequestMetadataBytes(this.format),
                this.serializeRequest(args));
        ResponseMetadata responseMetadata = ResponseMetadata.deserialize(rawResponse.getMetadata());
        // Code 0 is the only success value; any other code is turned into an exception below.
        if (responseMetadata.getCode() == 0) {
            if (log.isDebugEnabled()) {
                log.debug("Execute {} proxy successfully. [genericableClass={}, "
                                + "genericableId={}, fitableId={}, target={}]",
                        this.getClass().getSimpleName(),
                        this.getGenericableClassName().orElse(null),
                        this.getGenericableId(),
                        this.getFitableId(),
                        this.target);
            }
            return this.deserializeResponse(rawResponse.getData());
        } else {
            // Degradation is checked before the tag values are decoded, so a degradable failure
            // skips the TLV lookup entirely.
            if (responseMetadata.isDegradationException()) {
                log.warn("Fail to execute {} proxy, throw degradation exception. [genericableClass={}, "
                                + "genericableId={}, fitableId={}, target={}, code={}, message={}]",
                        this.getClass().getSimpleName(),
                        this.getGenericableClassName().orElse(null),
                        this.getGenericableId(),
                        this.getFitableId(),
                        this.target,
                        responseMetadata.getCode(),
                        responseMetadata.getMessage());
                throw new DegradableException(this.getGenericableId(), this.getFitableId(),
                        responseMetadata.getCode(), responseMetadata.getMessage());
            }
            // Looked up through the uncached broker client by alias, on every failed call.
            TlvSerializer<Map<String, String>> tlvSerializer =
                    this.getFactory().getBrokerClient().getProxyByAlias(TlvSerializer.class,
                            FIT_EXCEPTION_TLV_SERIALIZER_ALIAS);
            Map<String, String> properties = tlvSerializer.deserialize(responseMetadata.getTagValues());
            log.warn("Fail to execute {} proxy, throw fit exception. [genericableClass={}, genericableId={}, "
                            + "fitableId={}, target={}, code={}, message={}]",
                    this.getClass().getSimpleName(),
                    this.getGenericableClassName().orElse(null),
                    this.getGenericableId(),
                    this.getFitableId(),
                    this.target,
                    responseMetadata.getCode(),
                    responseMetadata.getMessage());
            // No cause is attached; the decoded tag properties travel with the exception instead.
            throw new FitException(this.getGenericableId(),
                    this.getFitableId(),
                    responseMetadata.getCode(),
                    responseMetadata.getMessage(),
                    null,
                    properties);
        }
    }

    /**
     * Only the first endpoint of the target is used; a target without endpoints makes
     * iterator().next() throw NoSuchElementException.
     */
    private FitResponse requestResponse(Target target, byte[] metadataBytes, byte[] requestBytes) {
        Target.Endpoint endpoint = target.getEndpoints().iterator().next();
        Validation.notNull(endpoint.getProtocol(), "No protocol in endpoint.");
        // Fails with IllegalStateException when no local sender was configured for the endpoint's
        // protocol number.
        RequestResponseV4 sender = this.getSender(endpoint.getProtocol())
                .orElseThrow(() -> new IllegalStateException(StringUtils.format(
                        "No available fitable matched at localhost. "
                                + "[genericableClass={0}, genericableId={1}, protocol={2}]",
                        RequestResponseV4.class.getName(),
                        "47a8ec8a3d8f46daa1f2d751ad7d6d16",
                        endpoint.getProtocol())));
        try {
            Address address = Address.builder()
                    .host(target.getHost())
                    .port(endpoint.getPort())
                    .workerId(target.getWorkerId())
                    .build();
            // A null invoke context falls back to the default one; its timeout is converted to
            // milliseconds, e.g. 3 with SECONDS becomes 3000.
            InvokeContext invokeContext = ObjectUtils.nullIf(this.getInvokeContext(), InvokeContext.defaultContext());
            RequestContext requestContext = RequestContext.builder()
                    .timeout(invokeContext.timeUnit().toMillis(invokeContext.timeout()))
                    .build();
            return sender.process(address, metadataBytes, requestBytes, requestContext);
        } catch (FitException fitException) {
            // Only network-category codes mark the address; the same exception is rethrown in
            // every case.
            if (SystemError.fromCode(fitException.getCode()) == SystemError.Category.NETWORK) {
                this.markAddressStatus(target);
            }
            throw fitException;
        }
    }

    /**
     * The first call triggers initSenders; an unknown protocol yields empty.
     */
    private Optional<RequestResponseV4> getSender(Integer protocol) {
        return Optional.ofNullable(this.protocolMapLoader.get().get(protocol));
    }

    /**
     * With no local fitables, an empty map is returned, so every later protocol lookup fails.
     */
    private Map<Integer, RequestResponseV4> initSenders() {
        List<String> localFitableIds = this.getFactory().listLocalFitableIds("47a8ec8a3d8f46daa1f2d751ad7d6d16");
        if (CollectionUtils.isEmpty(localFitableIds)) {
            return new HashMap<>();
        }
        // Throws IllegalStateException if the loaded configuration has no entry for this
        // genericable.
        GenericableConfiguration genericableConfiguration = this.getFactory()
                .getConfigurationLoader()
                .load()
                .genericable("47a8ec8a3d8f46daa1f2d751ad7d6d16")
                .orElseThrow(() -> new IllegalStateException(
                        StringUtils.format("No genericable configuration. [genericableClass={0}, genericableId={1}]",
                                RequestResponseV4.class.getName(),
                                "47a8ec8a3d8f46daa1f2d751ad7d6d16")));
        Map<Integer, RequestResponseV4> senders = new HashMap<>();
        // A fitable with no configuration or no protocol tag is skipped; when two fitables share a
        // protocol number, the later one in list order replaces the earlier one.
        for (String localFitableId : localFitableIds) {
            Optional<Integer> opProtocol = genericableConfiguration.fitable(localFitableId)
                    .map(FitableConfiguration::tags)
                    .flatMap(AbstractRemoteProxy::chooseProtocol);
            if (!opProtocol.isPresent()) {
                continue;
            }
            senders.put(opProtocol.get(),
                    this.getFactory().getBrokerClient().getProxyByFitableId(RequestResponseV4.class, localFitableId));
        }
        return senders;
    }

    /**
     * The first matching tag wins: tags ["tcp", "protocol:2", "protocol:3"] give 2. A digit run
     * beyond int range makes Integer.valueOf throw NumberFormatException.
     */
    private static Optional<Integer> chooseProtocol(Collection<String> tags) {
        for (String tag : tags) {
            Matcher matcher = PROTOCOL_PATTERN.matcher(tag);
            if (matcher.matches()) {
                return Optional.of(Integer.valueOf(matcher.group(PROTOCOL_GROUP)));
            }
        }
        return Optional.empty();
    }

    /**
     * Reports this fitable at the target's worker with status false; a failure in reporting is
     * only logged, so the original FitException still propagates from requestResponse.
     */
    private void markAddressStatus(Target target) {
        // The genericable version is the constant "1.0.0", not taken from the proxy.
        Fitable fitable = Fitable.builder()
                .genericableId(this.getGenericableId())
                .genericableVersion("1.0.0")
                .fitableId(this.getFitableId())
                .build();
        Worker worker = EndpointUtils.toWorker(target);
        try {
            MarkFitableAddressStatus markFitableAddressStatus =
                    this.getFactory().getBrokerClient().getProxyByDefault(MarkFitableAddressStatus.class);
            markFitableAddressStatus.process(fitable, worker, false);
        } catch (Exception exception) {
            // Logs the first endpoint, the same one requestResponse sent to.
            Target.Endpoint endpoint = target.getEndpoints().iterator().next();
            log.warn(
                    "mark fitable address status failed. [fitable(genericId={}, fitableId={}); "
                            + "address(host={}, port={}, protocol={}); status={}; reason={}]",
                    fitable.getGenericableId(),
                    fitable.getFitableId(),
                    target.getHost(),
                    endpoint.getPort(),
                    endpoint.getProtocol(),
                    false,
                    ExceptionUtils.getReason(exception));
        }
    }

    /**
     * Rebuilt for every call, so the TLV tags reflect whichever serializers are registered at that
     * moment.
     */
    private byte[] getRequestMetadataBytes(int format) {
        byte[] serialized = RequestMetadata.builder()
                .setVersion(RequestMetadata.CURRENT_VERSION)
                .setGenericVersion(GENERIC_VERSION)
                .setDataFormat(valueFormat(format))
                .setGenericId(this.getGenericableId())
                .setFitId(this.getFitableId())
                .setTagLengthValues(this.getTlvFromSerializers())
                .build()
                .serialize();
        // A null result is logged as size 0.
        log.info("Metadata size: {}.", serialized == null ? 0 : serialized.length);
        return serialized;
    }

    /**
     * Keeps the low 8 bits: 1 stays 1, while 257 also becomes 1.
     */
    private static byte valueFormat(int format) {
        return (byte) (format & 0xFF);
    }

    /**
     * Merges the tag-to-bytes maps from every registered TlvSerializer, each serialized with a
     * null input, into one TLV set.
     */
    private TagLengthValues getTlvFromSerializers() {
        Map<Integer, byte[]> tlvMaps = this.getFactory()
                .getBrokerClient()
                .list(TlvSerializer.class)
                .values().stream()
                .map(ObjectUtils::<TlvSerializer<String>>cast)
                .map(tlvSerializer -> tlvSerializer.serialize(null))
                .flatMap(tlvMap -> tlvMap.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (val1, val2) -> {
                    // Runs when two serializers emit the same tag, failing the whole request
                    // before it is sent.
                    throw new IllegalStateException(StringUtils.format("Duplicated tlv tag"));
                }));
        TagLengthValues result = new DefaultTagLengthValues();
        result.putTags(tlvMaps);
        return result;
    }

    /**
     * Takes whichever element the set yields first, so the choice follows that set's iteration
     * order; an empty set would make next() throw NoSuchElementException.
     */
    private int chooseFormat(Target target) {
        return this.computeAvailableFormats(target).iterator().next();
    }

    /**
     * 计算可用的序列化格式。
     *
     * @param target 表示待调用目标的 {@link Target}。
     * @return 表示可用序列化格式集合的 {@link Set}{@code <}{@link Integer}{@code >}。
     */
    protected abstract Set<Integer> computeAvailableFormats(Target target);

    /**
     * 获取所有支持的序列化格式。
     *
     * @return 表示支持的序列化格式的 {@link Set}{@code <}{@link Integer}{@code >}。
     */
    protected Set<Integer> getSupportedFormats() {
        // Formats the serialization service supports for this proxy's genericable id.
        return this.serializationService.getSupportedFormats(this.getGenericableId());
    }

    /**
     * 将请求参数序列化成字节流。
     *
     * @param args 表示待序列化的请求参数的实例的 {@link Object}{@code []}。
     * @return 表示序列化之后的数据的字节流的 {@code byte[]}。
     */
    protected abstract byte[] serializeRequest(Object[] args);

    /**
     * 将远程调用的响应数据反序化成对象。
     *
     * @param data 表示远程调用的响应数据的字节流的 {@code byte[]}。
     * @param <T> 表示反序列化之后对象类型的 {@link T}。
     * @return 表示反序列化之后的数据 {@link T}。
     */
    protected abstract <T> T deserializeResponse(byte[] data);
}
