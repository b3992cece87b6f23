package com.calvitra.vtapi.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class CommonUtils {

    private static CommonUtils instance = null;

    private final ObjectMapper objectMapper = new ObjectMapper();

    private CommonUtils() {
    }

    /**
     * Creates the instance on first use; synchronized so concurrent first calls share one instance
     * and one ObjectMapper.
     */
    public static synchronized CommonUtils getInstance() {
        if (null == instance) {
            instance = new CommonUtils();
        }
        return instance;
    }

    /**
     * the mapper that reads and writes the jobs of the queue
     */
    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }
}
