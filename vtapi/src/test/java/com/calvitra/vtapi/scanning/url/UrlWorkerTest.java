/*
 * Runs the URL scanning worker end to end inside the Spring Boot application. A local JDK
 * HttpServer serves a generated HTML page for any path. Before each test the repositories are
 * cleared and a user is saved whose attributes set "rules-config". Scans are then stored as scan
 * jobs and pushed as JSON onto a queue; the worker takes them, and tests poll the scan job until
 * it has a completed time before checking the stored pages and the JSON result. Further tests
 * cover failure paths, the page cache, retry accounting in reshedule, restoring queued work and
 * summary conversion.
 */
package com.calvitra.vtapi.scanning.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvitra.vtapi.config.Constants;
import com.calvitra.vtapi.jpa.entity.ApiJobQueue;
import com.calvitra.vtapi.jpa.entity.ApiPage;
import com.calvitra.vtapi.jpa.entity.ApiScanJob;
import com.calvitra.vtapi.jpa.entity.ApiUser;
import com.calvitra.vtapi.jpa.repository.ApiJobQueueRepository;
import com.calvitra.vtapi.jpa.repository.ApiPageRepository;
import com.calvitra.vtapi.jpa.repository.ApiScanJobRepository;
import com.calvitra.vtapi.jpa.repository.ApiUserRepository;
import com.calvitra.vtapi.types.dto.Scan;
import com.calvitra.vtapi.types.dto.ScanSummary;
import com.calvitra.vtapi.types.dto.WebUrl;
import com.calvitra.vtapi.utils.CommonUtils;
import com.calvitra.vtapi.utils.TextUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
class UrlWorkerTest {

    /**
     * 46 words in three sentences; each page holds it twice, so a page's word count is well over
     * the 50 the first test expects.
     */
    static final String TEXT = "Writers often forget that readers are busy people who want clear sentences. "
            + "The report was written by the whole team over many weeks, and every section explains one idea. "
            + "Short words and active verbs make each paragraph easier to read for everyone who opens the page.";

    static HttpServer server;

    @Autowired
    UrlService urlService;

    @Autowired
    ApiScanJobRepository apiScanJobRepository;

    @Autowired
    ApiPageRepository apiPageRepository;

    @Autowired
    ApiJobQueueRepository apiJobQueueRepository;

    @Autowired
    ApiUserRepository apiUserRepository;

    Long userId;

    /**
     * The title appears in both title and h1, so a page's first paragraph is expected to be the
     * title text and the second to start with TEXT.
     */
    static String page(String title) {
        return "<html><head><title>" + title + "</title></head><body><div><h1>" + title + "</h1><p>" + TEXT
                + "</p><p>" + TEXT + "</p></div></body></html>";
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each path gets the same page titled with the request path, so /one yields "Page /one";
        // the content length is the byte length of the UTF-8 body.
        server.createContext("/", exchange -> {
            byte[] body = page("Page " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Deletes queue, pages, scan jobs, then users before saving a fresh user whose id comes from
     * the scan job sequence through nextId.
     */
    @BeforeEach
    void clean() {
        apiJobQueueRepository.deleteAll();
        apiPageRepository.deleteAll();
        apiScanJobRepository.deleteAll();
        apiUserRepository.deleteAll();
        userId = apiUserRepository.save(ApiUser.builder().id(apiScanJobRepository.nextId())
                .attributes(Map.of("rules-config", "EN_A_VS_AN")).build()).getId();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Web URLs get ids 1, 2, 3 in argument order; the scan id from the sequence is reused as the
     * scan job id and as the queue docId.
     */
    Scan scan(String... urls) {
        ArrayList<WebUrl> webUrls = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            webUrls.add(WebUrl.builder().id((long) i + 1).url(urls[i]).build());
        }
        return Scan.builder().id(apiScanJobRepository.nextId()).title("scan").webUrls(webUrls).build();
    }

    /**
     * Saved with no completed time, which waitForCompletion later polls for.
     */
    ApiScanJob saveScanJob(Scan scan, String queueName) {
        return apiScanJobRepository.save(ApiScanJob.builder().id(scan.getId()).userId(userId).queueName(queueName)
                .created(new Timestamp(System.currentTimeMillis())).jsonRequest(scan).build());
    }

    /**
     * The payload is a raw string, so tests can enqueue a serialized scan, "{}" or text that is
     * not JSON.
     */
    ApiJobQueue queue(Scan scan, String queueName, String job) {
        return apiJobQueueRepository.save(ApiJobQueue.builder().queueName(queueName).docId(scan.getId()).job(job).build());
    }

    /**
     * Saves the scan job row, enqueues the scan as JSON on "web_queue" with the shared mapper,
     * then blocks until the worker marks the job completed.
     */
    ApiScanJob queueAndWait(Scan scan) throws Exception {
        saveScanJob(scan, "web_queue");
        queue(scan, "web_queue", CommonUtils.getInstance().getObjectMapper().writeValueAsString(scan));
        return waitForCompletion(scan.getId());
    }

    /**
     * Polls every 500 ms up to 240 times, about two minutes, then fails the test if completed is
     * still null.
     */
    ApiScanJob waitForCompletion(Long id) throws InterruptedException {
        for (int i = 0; i < 240; i++) {
            ApiScanJob scanJob = apiScanJobRepository.findById(id).orElseThrow();
            if (scanJob.getCompleted() != null) {
                return scanJob;
            }
            Thread.sleep(500);
        }
        throw new AssertionError("scan " + id + " not completed");
    }

    /**
     * Keeps the first page when two share a URL, so duplicates do not make toMap throw.
     */
    Map<String, ApiPage> pagesByUrl(Long scanJobId) {
        return apiPageRepository.findAll().stream().filter(page -> page.getScanJobId().equals(scanJobId))
                .collect(Collectors.toMap(ApiPage::getUrl, page -> page, (first, second) -> first));
    }

    @Test
    void workerScansTheUrlsOfAQueuedScan() throws Exception {
        // Two served URLs and one on a host the worker is expected to reject as "blacklisted"; all
        // three count as scanned, only the served two as successful, and each still gets a page
        // row.
        Scan scan = scan(url("/one"), url("/two"), "http://blocked.example/page");
        scan.setScanSettings(Constants.getInstance().getDefaultWriterSettings());
        // Page /two is expected to count one=2 (the "one idea" in each copy of TEXT) and two=1
        // (its heading); "everyone" adds nothing, so matching is by whole word.
        scan.getScanSettings().getWhiteList().addAll(List.of("one", "two"));

        ApiScanJob scanJob = queueAndWait(scan);

        assertNull(scanJob.getErrorCode());
        assertEquals(3, scanJob.getJsonResult().getUrlsScanned());
        assertEquals(2, scanJob.getJsonResult().getUrlsSuccesful());
        // No queue entries remain, so the worker removes a job once it is done.
        assertEquals(0, apiJobQueueRepository.count());
        Map<String, ApiPage> pages = pagesByUrl(scan.getId());
        assertEquals(3, pages.size());
        ApiPage one = pages.get(url("/one"));
        assertEquals("Page /one", one.getTitle());
        assertEquals("en", one.getLanguageDetected());
        assertEquals("Page /one", one.getParagraphs().get(0).getText());
        assertTrue(one.getParagraphs().get(1).getText().startsWith("Writers often forget"));
        assertTrue(one.getStats().getWords() > 50);
        assertEquals("Page /two", pages.get(url("/two")).getTitle());
        assertEquals(Map.of("one", 2, "two", 1), pages.get(url("/two")).getWhitelistResults().getWords());
        assertEquals("blacklisted", pages.get("http://blocked.example/page").getErrorCode());
    }

    @Test
    void unreachableUrlIsAServerError() throws Exception {
        // Nothing is expected to listen on port 1, so the page and the URL's analysis both get
        // "server_error" and nothing succeeds.
        Scan scan = scan("http://127.0.0.1:1/missing");

        ApiScanJob scanJob = queueAndWait(scan);

        assertEquals(0, scanJob.getJsonResult().getUrlsSuccesful());
        assertEquals(List.of("server_error"), apiPageRepository.findAll().stream().map(ApiPage::getErrorCode).collect(Collectors.toList()));
        assertEquals("server_error", scanJob.getJsonResult().getWebUrls().get(0).getAnalysis().getErrorCode());
    }

    @Test
    void cachedPageIsReadFromTheCache() throws Exception {
        // writeURL names the file by the MD5 hex of the URL plus .html; the URL itself is
        // unreachable, so a success with the "Cached page" title can only come from the cache.
        new File("target/page-cache").mkdirs();
        String cachedUrl = "http://127.0.0.1:1/cached";
        TextUtils.getInstance().writeURL("target/page-cache", cachedUrl, page("Cached page"));

        ApiScanJob scanJob = queueAndWait(scan(cachedUrl));

        assertEquals(1, scanJob.getJsonResult().getUrlsSuccesful());
        assertEquals("Cached page", pagesByUrl(scanJob.getId()).get(cachedUrl).getTitle());
    }

    @Test
    void unreadableJobFails() throws Exception {
        Scan scan = scan(url("/one"));
        saveScanJob(scan, "web_queue");
        queue(scan, "web_queue", "not json");

        ApiScanJob scanJob = waitForCompletion(scan.getId());

        assertEquals("server_error", scanJob.getErrorCode());
        assertEquals(0, apiJobQueueRepository.count());
    }

    /**
     * Calls reshedule directly on a job in "other_queue" rather than "web_queue". The first
     * failure raises attempts to 1, records no error and clears taken so the job can be taken
     * again. The second raises attempts to 2, records "server_error" with that exception's message
     * and deletes the queue entry, so two attempts are the limit under the test settings.
     */
    @Test
    void resheduleRetriesUntilTheRetriesAreSpent() {
        Scan scan = scan(url("/one"));
        saveScanJob(scan, "other_queue");
        ApiJobQueue job = queue(scan, "other_queue", "{}");
        job.setTaken(new Timestamp(System.currentTimeMillis()));

        urlService.reshedule(job, new RuntimeException("first"));

        ApiScanJob scanJob = apiScanJobRepository.findById(scan.getId()).orElseThrow();
        assertEquals(1, scanJob.getAttempts());
        assertNull(scanJob.getErrorCode());
        assertNull(apiJobQueueRepository.findById(job.getId()).orElseThrow().getTaken());

        urlService.reshedule(job, new RuntimeException("second"));

        scanJob = apiScanJobRepository.findById(scan.getId()).orElseThrow();
        assertEquals(2, scanJob.getAttempts());
        assertEquals("server_error", scanJob.getErrorCode());
        assertEquals("second", scanJob.getErrorMessage());
        assertEquals(0, apiJobQueueRepository.count());
    }

    @Test
    void lostScanIsRestoredToTheQueueAndCompleted() throws Exception {
        // The scan job is saved with no queue entry; restorePotentiallyDeadOrFailedJobs is
        // expected to return true and re-enqueue it, after which the worker completes it normally.
        Scan scan = scan(url("/restored"));
        saveScanJob(scan, "web_queue");

        assertTrue(urlService.restorePotentiallyDeadOrFailedJobs());

        ApiScanJob scanJob = waitForCompletion(scan.getId());
        assertEquals(1, scanJob.getJsonResult().getUrlsSuccesful());
        assertEquals("Page /restored", pagesByUrl(scan.getId()).get(url("/restored")).getTitle());
    }

    /**
     * Converts an unsaved scan job with only id, created and jsonRequest set, so completed comes
     * back null and the title and URLs come from the request.
     */
    @Test
    void scanSummary() {
        Scan scan = scan(url("/one"));
        ApiScanJob scanJob = ApiScanJob.builder().id(scan.getId()).created(new Timestamp(1000)).jsonRequest(scan).build();

        ScanSummary summary = urlService.convertScanToScanSummary(scanJob);

        assertEquals(scan.getId(), summary.getId());
        assertEquals(new Timestamp(1000), summary.getCreated());
        assertNull(summary.getCompleted());
        assertEquals("scan", summary.getScan().getTitle());
        assertEquals(List.of(url("/one")), summary.getScan().getWebUrls().stream().map(WebUrl::getUrl).collect(Collectors.toList()));
    }
}
