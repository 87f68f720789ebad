/*
 * Answers 404 for each request whose URI and method map to no registered genericable, and sends
 * every other request on down the chain. Requests to /fit and OPTIONS requests skip the lookup
 * entirely. For a mapped request whose HTTP type is logout, isLogout=true is put into the local
 * context before the chain runs. A finally block removes that key after every mapped request.
 */
package com.huawei.fit.plugin.gateway.filter;

import com.huawei.fit.plugin.gateway.entity.RestMapping;
import com.huawei.fit.plugin.gateway.enums.HttpMethod;
import com.huawei.fit.plugin.gateway.repository.MappingRepository;
import com.huawei.fit.sdk.context.PutLocalContext;
import com.huawei.fit.sdk.context.RemoveLocalContext;
import com.huawei.fitframework.annotation.Fit;
import com.huawei.fitframework.annotation.Fitable;
import com.huawei.fitframework.broker.server.http.AbstractFilterSupplier;
import com.huawei.fitframework.broker.server.http.FilterOrder;
import com.huawei.fitframework.core.common.util.ObjectUtils;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

@Fitable
@Slf4j
@FilterOrder(-1000)
public class RestMappingFilterSupplier extends AbstractFilterSupplier implements Filter {
    /**
     * Compared for exact equality with the request URI, so /fit/x is not treated as internal.
     */
    private static final String INTERNAL_REQUEST_URI = "/fit";

    private static final String IS_LOGOUT = "isLogout";

    private static final String LOGOUT_VALUE = "logout";

    private static final String LOGOUT_RESULT = "true";

    private final PutLocalContext putLocalContext;

    private final RemoveLocalContext removeLocalContext;

    private final MappingRepository mappingRepository;

    public RestMappingFilterSupplier(@Fit final PutLocalContext putLocalContext,
            @Fit final RemoveLocalContext removeLocalContext,
            @Fit MappingRepository.Factory repoFactory) {
        this.putLocalContext = putLocalContext;
        this.removeLocalContext = removeLocalContext;
        this.mappingRepository = MappingRepository.get(repoFactory);
    }

    @Override
    public Filter filter() {
        return this;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = ObjectUtils.cast(request);
        // Internal requests and OPTIONS requests skip the mapping lookup, so this filter never answers 404 for
        // them; the servlet answers OPTIONS with the method that the URI is mapped for.
        if (this.isFitInternalRequest(req) || HttpMethod.from(req.getMethod()) == HttpMethod.OPTIONS) {
            chain.doFilter(request, response);
            return;
        }

        HttpServletResponse resp = ObjectUtils.cast(response);
        String uri = req.getRequestURI();
        String httpMethod = req.getMethod();
        log.debug("Request: {} {}", httpMethod, uri);

        // An unknown method becomes null here and is looked up like any other value.
        Optional<RestMapping> opRestMapping = this.mappingRepository.get(uri, HttpMethod.from(httpMethod));
        if (!opRestMapping.isPresent()) {
            // Returns without calling the chain, so no later filter or servlet handles the
            // request.
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        RestMapping restMapping = opRestMapping.get();
        log.debug("Request: {} {} to genericable {}.", httpMethod, uri, restMapping.getGenericId());
        try {
            // Objects.equals accepts a null HTTP type, and a null type never sets the logout flag.
            if (Objects.equals(restMapping.getHttpType(), LOGOUT_VALUE)) {
                this.putLocalContext.process(IS_LOGOUT, LOGOUT_RESULT);
            }
            chain.doFilter(request, response);
        } finally {
            // Runs even when the chain throws, so the flag does not stay in the context after this
            // request.
            this.removeLocalContext.process(IS_LOGOUT);
        }
    }

    private boolean isFitInternalRequest(HttpServletRequest request) {
        return INTERNAL_REQUEST_URI.equals(request.getRequestURI());
    }
}
