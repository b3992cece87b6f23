/*
 * Defines the HTTP security filter chain, active only when vtapi.worker.gateway.enable is "true".
 * Health, info, API docs and Swagger UI paths are open to anyone, and every other request must be
 * authenticated. A new CustomFilter is inserted ahead of BasicAuthenticationFilter, so it runs
 * before basic authentication on each request.
 */
package com.calvitra.vtapi.config;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

@Slf4j
@EnableWebSecurity
@Configuration
@ConditionalOnProperty(name = "vtapi.worker.gateway.enable", havingValue = "true")
public class Security {
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        http
                .authorizeHttpRequests(authorize -> authorize
                                .requestMatchers(
                                        "/actuator/health",
                                        "/actuator/info",
                                        "/api/info",
                                        "/v3/api-docs/**",
                                        "/swagger-ui/**",
                                        "/swagger-ui.html"
                                )
                                .permitAll()
                                .anyRequest()
                                .authenticated()
                )
                .csrf(csrf -> csrf.disable())
                .addFilterBefore(
                        new CustomFilter(),
                        BasicAuthenticationFilter.class
                );

        return http.build();
    }
}
