/*
 * Configures Spring MVC only when the property vtapi.worker.gateway.enable is "true". It registers
 * a RequestInterceptor with no path patterns, so it applies to every request path, and it makes
 * the JSON message converter use the injected JsonMapper. Because of @EnableWebMvc, this
 * configuration replaces Spring Boot's automatic MVC setup rather than adding to it.
 */
package com.calvitra.vtapi.config;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.HttpMessageConverters;
import org.springframework.http.converter.json.JacksonJsonHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import tools.jackson.databind.json.JsonMapper;

@Slf4j
@RequiredArgsConstructor
@EnableWebMvc
@Configuration
@ConditionalOnProperty(name = "vtapi.worker.gateway.enable", havingValue = "true")
public class MvcConfig
        implements WebMvcConfigurer
{

    private final JsonMapper jsonMapper;

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        registry.addInterceptor(new RequestInterceptor());
    }

    @Override
    public void configureMessageConverters(final HttpMessageConverters.ServerBuilder builder) {
        builder.withJsonConverter(new JacksonJsonHttpMessageConverter(jsonMapper));
    }
}
