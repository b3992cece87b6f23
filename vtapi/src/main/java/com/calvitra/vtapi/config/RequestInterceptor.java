/*
 * Logs each request's method and URI when it reaches a handler, and again with the response status
 * once it has completed. It never stops a request.
 */
package com.calvitra.vtapi.config;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Logs the requests that reach the gateway.
 */
@Slf4j
public class RequestInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        log.info("{} {}", request.getMethod(), request.getRequestURI());
        // Returning true lets the request go on to the handler.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Also runs when the handler threw; ex is not logged here.
        log.info("{} {} -> {}", request.getMethod(), request.getRequestURI(), response.getStatus());
    }
}
