/*
 * Starts the whole application on a random port with the test profile and checks the API-key gate
 * with plain HTTP requests: actuator health and info answer 200 without a key, /api/scans is
 * refused with 401 or 403 with no key or a wrong one, and with the test key it gets past the gate
 * to a 404.
 */
package com.calvitra.vtapi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class GatewayTest {

    @LocalServerPort
    int port;

    /**
     * Sends a GET, the builder's default, discards the body and returns only the status; the key
     * header is set only when a key is given.
     */
    int status(String path, String apiKey) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
        if (apiKey != null) {
            request.header(CustomFilter.API_KEY_HEADER, apiKey);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void openPathsAnswerWithoutAKeyAndTheRestNeedTheGatewayKey() throws Exception {
        assertEquals(200, status("/actuator/health", null));
        assertEquals(200, status("/actuator/info", null));
        assertTrue(List.of(401, 403).contains(status("/api/scans", null)));
        assertTrue(List.of(401, 403).contains(status("/api/scans", "wrong-key")));
        assertEquals(404, status("/api/scans", "test-key"));
    }
}
