/*
 * Starts the Spring Boot service with scheduling enabled, which the @Scheduled worker methods need
 * in order to run.
 */
package com.calvitra.vtapi;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class VtapiApplication {

    public static void main(String[] args) {
        SpringApplication.run(VtapiApplication.class, args);
    }
}
