/*
 * Runs once per request, error dispatches included. It puts a gateway authentication into the
 * security context only when the header matches the configured key. It never rejects a request
 * itself, so access decisions are left to the later security rules.
 */
package com.calvitra.vtapi.config;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates the gateway requests that carry the key set in vtapi.worker.gateway.api-key
 * in the X-API-Key header; any other request passes on unauthenticated.
 */
@Slf4j
public class CustomFilter extends OncePerRequestFilter {

    public static final String API_KEY_HEADER = "X-API-Key";

    /**
     * the error page of an authenticated request is authenticated too
     */
    @Override
    protected boolean shouldNotFilterErrorDispatch() {
        return false;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        // The key is read from the environment on every request. getRequiredWebApplicationContext
        // throws when no web application context is attached to the servlet context.
        String apiKey = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getServletContext())
                .getEnvironment().getProperty("vtapi.worker.gateway.api-key");
        String requestKey = request.getHeader(API_KEY_HEADER);

        // A missing or empty configured key authenticates nobody, so an empty header can never
        // match an empty setting.
        if (apiKey != null && !apiKey.isEmpty() && apiKey.equals(requestKey)) {
            SecurityContext context = SecurityContextHolder.createEmptyContext();
            // Principal 'gateway' with no credentials and the single ROLE_GATEWAY authority. The
            // constructor that takes authorities marks the token as authenticated.
            context.setAuthentication(new UsernamePasswordAuthenticationToken("gateway", null,
                    List.of(new SimpleGrantedAuthority("ROLE_GATEWAY"))));
            SecurityContextHolder.setContext(context);
        } else if (requestKey != null) {
            log.warn("Rejected API key for {}", request.getRequestURI());
        }
        // The chain always continues, whether the request was authenticated or not.
        chain.doFilter(request, response);
    }
}
