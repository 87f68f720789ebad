/*
 * Wraps a delegate proxy with configured trust hooks around each call: validate and before hooks,
 * then the delegate call, then an after hook, plus an error hook that may supply the result when
 * the call throws FitException. Each hook's fitable id is read from the genericable's trust
 * configuration. The hook is invoked through a router pinned to that id, with degradation and
 * trust ignored. When a TrustStageHandler proxy exists, the stage is set before each hook and
 * before the main call. Hooks with no configured fitable are skipped, and network-category
 * failures in a hook are only logged.
 */
package com.huawei.fitframework.broker.client.proxy.support.decorator;

import com.huawei.fitframework.aspect.TraceSpanHandler;
import com.huawei.fitframework.broker.FitableNotFoundException;
import com.huawei.fitframework.broker.client.BrokerClient;
import com.huawei.fitframework.broker.client.RouterV2;
import com.huawei.fitframework.broker.client.filter.route.FitableIdFilter;
import com.huawei.fitframework.broker.client.proxy.Proxy;
import com.huawei.fitframework.broker.conf.FitableConfiguration;
import com.huawei.fitframework.broker.conf.GenericableConfiguration;
import com.huawei.fitframework.broker.conf.TrustConfiguration;
import com.huawei.fitframework.core.common.exception.MethodInvocationException;
import com.huawei.fitframework.core.common.util.Validation;
import com.huawei.fitframework.exception.FitException;
import com.huawei.fitframework.exception.SystemError;
import com.huawei.fitframework.trust.TrustStage;
import com.huawei.fitframework.trust.TrustStageHandler;

import java.util.Objects;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * 表示服务代理的，{@link Trust} 的装饰器。
 *
 */
@Slf4j
public class TrustDecorator extends ProxyDecorator {
    /**
     * 使用委托的服务代理来初始化 {@link TrustDecorator}。
     *
     * @param proxy 表示委托的服务代理的 {@link Proxy}。
     */
    public TrustDecorator(Proxy proxy) {
        super(proxy);
    }

    /**
     * Validate failures, other than a missing rule or a network error, propagate and stop the call
     * before the delegate runs. Before and after failures are only logged. The span index advances
     * only after a result is obtained, not when doProcess throws.
     */
    @Override
    public <T> T execute(Object... args) {
        // 运行验证，确保其不抛出异常。
        this.doValidate(args);
        // 运行安全防护，确保其不抛出异常。
        this.doBefore(args);

        T result = this.doProcess(args);

        // 运行事后防护。
        this.doAfter(args);

        // 自增数字并记录到上下文中。
        this.traceSpanIndexIncrease();

        // 返回服务结果。
        return result;
    }

    private <T> T doProcess(Object[] args) {
        try {
            setTrustStage(TrustStage.PROCESS);
            return super.execute(args);
        } catch (MethodInvocationException ex) {
            // 如果被打包成了 MethodInvocationException，仍然运行异常保护。
            Throwable cause = ex.getCause();
            if (cause instanceof FitException) {
                return this.doError(args, (FitException) cause);
            } else {
                throw ex;
            }
        } catch (FitException ex) {
            return this.doError(args, ex);
        }
    }

    /**
     * Maps a position code to the fitable id configured for that hook. An unknown code makes
     * fromCode return null, which the notNull check rejects, so the default branch is not reached
     * for the four codes.
     */
    private static String trust(TrustConfiguration conf, String position) {
        Position pos = Position.fromCode(position);
        Validation.notNull(pos, "The position of trust cannot be null.");
        switch (pos) {
            case VALIDATE:
                return conf.validate();
            case BEFORE:
                return conf.before();
            case AFTER:
                return conf.after();
            case ERROR:
                return conf.error();
            default:
                throw new IllegalStateException("Unknown trust position: " + position);
        }
    }

    /**
     * The configuration is loaded anew on every hook call. The result is empty when the
     * genericable has no configuration, no trust section, or no fitable under the configured trust
     * id.
     */
    private Optional<FitableConfiguration> getFitableConfiguration(String position) {
        return this.proxy()
                .getFactory()
                .getConfigurationLoader()
                .load()
                .genericable(this.getGenericableId())
                .flatMap(configuration -> getFitableConfigurationByTrust(position, configuration));
    }

    private Optional<FitableConfiguration> getFitableConfigurationByTrust(String position,
            GenericableConfiguration genericableConfiguration) {
        if (genericableConfiguration.trust() == null) {
            return Optional.empty();
        }
        String trustId = trust(genericableConfiguration.trust(), position);
        return genericableConfiguration.fitable(trustId);
    }

    private Object doTrust(String position, Object[] args) {
        Object executeResult = null;
        try {
            // The stage is set only when a configuration exists. Otherwise
            // FitableNotFoundException is raised, which each caller treats as "no rule for this
            // position".
            executeResult = this.getFitableConfiguration(position).map(config -> {
                setTrustStage(TrustStage.get(position));
                return this.doExecute(args, config.id());
            }).orElseThrow(() -> new FitableNotFoundException(this.getGenericableId(), "FitableId not configured."));
        } catch (FitException e) {
            // A network-category failure is logged and null is returned, so the hook counts as
            // passed. For the error hook, that null becomes the call's result.
            if (SystemError.fromCode(e.getCode()) == SystemError.Category.NETWORK) {
                log.warn("The network connection fails during the trust validation phase. {}", e.getMessage());
                log.warn(e.getCause().getMessage());
            } else {
                throw e;
            }
        }
        return executeResult;
    }

    private Object doExecute(Object[] args, String fitableId) {
        BrokerClient brokerClient = this.getFactory().getBrokerClient();
        // Generic proxies are routed by genericable id; typed proxies are routed by their
        // interface class.
        RouterV2 router = this.isGenericProxy()
                ? brokerClient.get4GenericInvoke(this.getGenericableId())
                : brokerClient.get(this.getGenericableClass());
        // ignoreTrust keeps the hook invocation itself from being run through trust hooks again.
        return router.route(new FitableIdFilter(fitableId)).ignoreDegradation().ignoreTrust().invoke(args);
    }

    /**
     * Only the missing-rule case is swallowed. Any other exception from the validate fitable
     * escapes execute.
     */
    private void doValidate(Object[] args) {
        try {
            this.doTrust("validate", args);
        } catch (FitableNotFoundException e) {
            // 忽略无规则的验证。
        }
    }

    private void doBefore(Object[] args) {
        try {
            this.doTrust("before", args);
        } catch (FitableNotFoundException e) {
            // 忽略无规则的安全防护。
        } catch (Exception ex) {
            log.debug("Fitable error. [genericId={}, type={}]",
                    this.getGenericableId(),
                    Position.BEFORE.getCode(),
                    ex);
        }
    }

    private void doAfter(Object[] args) {
        try {
            this.doTrust("after", args);
        } catch (FitableNotFoundException e) {
            // 忽略无规则的事后防护。
        } catch (Exception ex) {
            log.debug("Fitable error. [genericId={}, type={}]",
                    this.getGenericableId(),
                    Position.AFTER.getCode(),
                    ex);
        }
    }

    /**
     * Appends the exception as an extra last argument: for args (a, b), the error fitable receives
     * (a, b, ex). Its return value becomes the call's result. With no error rule, the original
     * exception is rethrown.
     */
    private <T> T doError(Object[] args, FitException ex) {
        Object[] actualArgs = new Object[args.length + 1];
        System.arraycopy(args, 0, actualArgs, 0, args.length);
        actualArgs[args.length] = ex;
        try {
            return (T) this.doTrust("error", actualArgs);
        } catch (FitableNotFoundException ignored) {
            // 忽略无规则的异常防护。
            throw ex;
        }
    }

    /**
     * Advances the span index through the cached broker client's TraceSpanHandler, and does
     * nothing when no handler proxy is available.
     */
    private void traceSpanIndexIncrease() {
        TraceSpanHandler traceSpanHandler = this.getFactory()
                .getCachedBrokerClient()
                .getProxy(TraceSpanHandler.class);
        if (traceSpanHandler != null) {
            traceSpanHandler.nextSpanIndexToContext();
        }
    }

    private void setTrustStage(TrustStage trustStage) {
        TrustStageHandler trustStageHandler = this.getFactory()
                .getCachedBrokerClient()
                .getProxy(TrustStageHandler.class);
        if (trustStageHandler != null) {
            trustStageHandler.set(trustStage);
        }
    }

    /**
     * 使用传递的代理 {@code proxy} 来装饰。
     *
     * @param proxy 表示服务代理的 {@link Proxy}。
     * @return 表示 {@link Trust} 代理的 {@link Proxy}。
     * @throws IllegalArgumentException {@code proxy} 为 {@code null}。
     */
    public static Proxy decorate(Proxy proxy) {
        Validation.notNull(proxy, "The proxy to decorate with trust decorator cannot be null.");
        // A proxy flagged as trust-ignored is returned undecorated, so no hooks run for it.
        if (proxy.isTrustIgnored()) {
            return proxy;
        }
        return new TrustDecorator(proxy);
    }

    /**
     * 表示处置的位置。
     */
    enum Position {
        VALIDATE("validate"),
        BEFORE("before"),
        AFTER("after"),
        ERROR("error");

        @Getter
        private final String code;

        Position(String code) {
            this.code = code;
        }

        /**
         * Linear scan over the four constants. Returns null for a null or unknown code, which
         * trust() rejects.
         */
        static Position fromCode(String code) {
            for (Position position : values()) {
                if (Objects.equals(code, position.code)) {
                    return position;
                }
            }
            return null;
        }
    }
}
