/*
 * Runs queued URL scan jobs. Each job's JSON becomes a Scan, and every listed web URL is fetched
 * from a disk cache or over HTTP, with an optional proxy. Boilerpipe splits the HTML into text
 * blocks, which are fed line by line into a shared Analyser. One Analysis object serves every page
 * and is reset after each one, while listener stats keyed "scan", "page" and "paragraph" build up
 * over different scopes. Each page is stored as an ApiPage, and the finished Scan is written back
 * onto its ApiScanJob. Retry, fail and restart methods move jobs between the queue table and the
 * scan-job table, bounded by the configured retry count.
 */
package com.calvitra.vtapi.scanning.url;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.calvitra.vtapi.analysis.languagetool.Analyser;
import com.calvitra.vtapi.analysis.languagetool.Analysis;
import com.calvitra.vtapi.analysis.languagetool.AnalysisListener;
import com.calvitra.vtapi.analysis.languagetool.LanguageStats;
import com.calvitra.vtapi.analysis.languagetool.LanguageToolContext;
import com.calvitra.vtapi.analysis.languagetool.WhiteListListener;
import com.calvitra.vtapi.config.Constants;
import com.calvitra.vtapi.jpa.entity.ApiJobQueue;
import com.calvitra.vtapi.jpa.entity.ApiPage;
import com.calvitra.vtapi.jpa.entity.ApiScanJob;
import com.calvitra.vtapi.jpa.entity.ApiUser;
import com.calvitra.vtapi.jpa.repository.ApiJobQueueRepository;
import com.calvitra.vtapi.jpa.repository.ApiPageRepository;
import com.calvitra.vtapi.jpa.repository.ApiScanJobRepository;
import com.calvitra.vtapi.jpa.repository.ApiUserRepository;
import com.calvitra.vtapi.services.JobService;
import com.calvitra.vtapi.services.UserService;
import com.calvitra.vtapi.types.analysis.Context;
import com.calvitra.vtapi.types.dto.Page;
import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.dto.Scan;
import com.calvitra.vtapi.types.dto.ScanSummary;
import com.calvitra.vtapi.types.dto.WebUrl;
import com.calvitra.vtapi.types.dto.WhiteList;
import com.calvitra.vtapi.types.dto.WriterSettings;
import com.calvitra.vtapi.types.exceptions.InterruptLongJobException;
import com.calvitra.vtapi.utils.CommonUtils;
import com.calvitra.vtapi.utils.TextUtils;

import de.l3s.boilerpipe.BoilerpipeProcessingException;
import de.l3s.boilerpipe.document.TextBlock;
import de.l3s.boilerpipe.document.TextDocument;
import de.l3s.boilerpipe.extractors.ArticleExtractor;
import de.l3s.boilerpipe.sax.BoilerpipeSAXInput;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Service
@Slf4j
public class UrlService {

    @Autowired
    ApiScanJobRepository apiScanJobRepository;

    @Autowired
    ApiPageRepository apiPageRepository;

    @Autowired
    ApiJobQueueRepository apiJobQueueRepository;

    @Autowired
    JobService jobService;

    @Autowired
    UserService userService;

    @Autowired
    ApiUserRepository apiUserRepository;

    /**
     * Empty by default, which isEnabled-checks read as caching switched off.
     */
    @Value("${vtapi.scanning.url.cache-folder:}")
    String cacheFolder;

    @Value("${vtapi.scanning.url.user-agent:}")
    String userAgent;

    @Value("${vtapi.scanning.url.queue-name:web_queue}")
    String queueName;

    /**
     * The placeholder has no default. This value caps attempts in restoreFailedScan and reshedule,
     * and is passed to the restart query.
     */
    @Value("${vtapi.scanning.retries}")
    Integer retries;

    /**
     * Entries are matched as plain substrings anywhere in the URL text, not as exact host names.
     */
    @Value("${vtapi.scanning.url.domain-blacklist}")
    List<String> domainBlacklist;

    /**
     * The initializer runs first and Spring then injects the property, so the configured value
     * replaces 15; it is read as seconds in getHttpClientBuilder.
     */
    @Value("${vtapi.scanning.url.timeout}")
    Integer timeout = 15;

    @Autowired
    Environment environment;

    /**
     * A folder setting made only of whitespace counts as disabled.
     */
    public boolean isCacheEnabled() {
        return cacheFolder != null && cacheFolder.trim().length() > 0;
    }

    /**
     * Each context gets its own Analyser bound back to this service. Failure to create the cache
     * folder only logs a warning; caching stays enabled and getPageContent still reads and writes
     * through TextUtils.
     */
    public Context createContext() {

        LanguageToolContext languageToolContext = LanguageToolContext.builder()
                .analyser(new Analyser())
                .urlService(this)
                .build();

        if (this.isCacheEnabled()) {
            File folder = new File(cacheFolder);
            if (!folder.isDirectory()) {
                if (!folder.mkdirs()) {
                    log.warn("Problem creating " + folder.getAbsolutePath());
                }
            }
            log.trace("Webcache enabled folder " + folder.getAbsolutePath());
        }

        return languageToolContext;
    }

    /**
     * Handles one queued job: parse the Scan, skip it if the scan job is already completed, set up
     * the analyser and stats, scan every page, then save. An interrupted run is not saved, so
     * completed stays unset on the scan job.
     */
    public void process(Context context, ApiJobQueue job
    ) throws JsonProcessingException {

        LanguageToolContext languageToolContext = (LanguageToolContext) context;

        //Load the document for the job
        Scan scan = CommonUtils.getInstance().getObjectMapper().readValue(job.getJob(), Scan.class);

        // Assertions act only when enabled with -ea; otherwise a missing scan job fails with a
        // NullPointerException at getCompleted.
        assert scan != null;
        ApiScanJob scanJob = apiScanJobRepository.findById(scan.getId()).orElse(null);
        assert scanJob != null;
        // A completed timestamp means a restored copy of a finished job, so nothing is redone.
        if (scanJob.getCompleted() != null) {
            log.warn("Ignoring restored complete job {}", job);
            return;
        }

        Analyser analyser = languageToolContext.getAnalyser();

        WriterSettings writerSettings = scan.getScanSettings();

        // Requests without settings use the defaults, and those defaults are also what saveScan
        // stores on the job.
        if (writerSettings == null) {
            writerSettings = Constants.getInstance().getDefaultWriterSettings();
        }

        analyser.setup(writerSettings);
        Analysis analysis = analyser.getAnalysis();
        // Clears whatever the shared analysis still holds before this job's pages are fed in.
        analysis.reset();

        LanguageStats scanStats = new LanguageStats(writerSettings);
        LanguageStats pageStats = new LanguageStats(writerSettings);
        LanguageStats paragraphStats = new LanguageStats(writerSettings);

        // Each paragraph first checks for interruption, which can throw to stop the work. It then
        // snapshots and resets the paragraph stats, so every paragraph carries only its own counts
        // while page and scan stats keep growing.
        AnalysisListener analysisListener = new AnalysisListener() {

            @Override
            public void newParagraph(Paragraph paragraph) throws InterruptLongJobException {
                context.handleInterruption();
                paragraph.setStats(paragraphStats.toSentenceStats());
                paragraphStats.reset();
            }
        };

        // These names are the keys that scanPage and downloadPageContent read back through
        // getStats("page").
        analysisListener.registerStats("scan", scanStats);
        analysisListener.registerStats("page", pageStats);
        analysisListener.registerStats("paragraph", paragraphStats);

        analysis.setAnalysisListener(analysisListener);
        WhiteListListener whiteListListener = new WhiteListListener();
        // This job-wide listener stays attached for all pages; scanPages adds and removes a
        // per-page listener next to it.
        analysis.getWhiteListListeners().add(whiteListListener);

        // The user can be null if no row matches; it is only passed on for the rules-config
        // lookup.
        scanPages(languageToolContext, analyser, scan, apiUserRepository.findById(scanJob.getUserId()).orElse(null));

        if (context.getInterrupted()) {
            log.warn("This worker thread for was interrupted!");
        } else {
            saveScan(scan, job, scanJob, writerSettings, whiteListListener.toWhiteList(scanStats));
        }

    }

    /**
     * URLs are scanned in list order. An IO, SAX or boilerpipe exception stops the remaining URLs
     * and marks the whole scan server_error, but pages already saved stay saved.
     */
    private void scanPages(LanguageToolContext context, Analyser analyser, Scan scan, ApiUser user) {
        try {
            Analysis analysis = analyser.getAnalysis();

            for (WebUrl webUrl : scan.getWebUrls()) {
                WhiteListListener pageWhiteListListener = new WhiteListListener();
                analysis.getWhiteListListeners().add(pageWhiteListListener);
                log.info("Scanning {}", webUrl);
                scanPage(context, analyser, scan, user, webUrl, pageWhiteListListener);
                if (context.getInterrupted()) {
                    return;
                }
                // Removing the page listener keeps it from collecting whitelist hits from the next
                // page.
                analysis.getWhiteListListeners().remove(pageWhiteListListener);

            }

        } catch (IOException | SAXException | BoilerpipeProcessingException exception) {
            log.error("Problem processing scan: ", exception);
            scan.setErrorCode("server_error");
            scan.setErrorMessage(null);
        }
    }

    /**
     * Every URL that is not interrupted ends with a saved ApiPage: blacklisted URLs skip download
     * and extraction and are saved with an error code and null title. Failed downloads are saved
     * inside downloadPageContent instead. Paragraph numbering restarts at 0 for each page.
     */
    private void scanPage(LanguageToolContext context, Analyser analyser, Scan scan, ApiUser user, WebUrl webUrl, WhiteListListener pageWhiteListListener) throws SAXException, BoilerpipeProcessingException, IOException {

        Analysis analysis = analyser.getAnalysis();
        analysis.setParagraphIndex(0L);
        String errorCode = null;
        String errorMessage = null;

        for (String s : domainBlacklist) {
            if (webUrl.getUrl().contains(s)) {
                errorCode = "blacklisted";
                errorMessage = String.format("%s is blacklisted!", webUrl.getUrl());
                break;
            }
        }

        String htmlString = null;

        if (errorCode == null) {
            htmlString = getPageContent(analyser, webUrl, scan, pageWhiteListListener);
            if (htmlString == null) {
                // the download failed, and downloadPageContent has saved the page with its server error
                return;
            }
        }

        String title = null;

        if (errorCode == null) {

            // Boilerpipe parses the HTML into text blocks, and ArticleExtractor processes the
            // document in place before scanPageContent reads its blocks.
            TextDocument doc = new BoilerpipeSAXInput(new InputSource(new StringReader(htmlString))).getTextDocument();
            ArticleExtractor.INSTANCE.process(doc);
            scanPageContent(analyser, user, doc);
            // When interrupted mid-page, this returns without saving the page or resetting the
            // analysis.
            if (context.getInterrupted()) {
                return;
            }
            // The title comes from the raw HTML, so it can differ from the text that was analysed.
            title = getDocumentTitle(htmlString, doc, webUrl);

        }

        // Stats, language and paragraphs are whatever the shared analysis and its "page" stats
        // hold at this moment for the current URL.
        ApiPage apiPage = ApiPage.builder()
                .id(apiScanJobRepository.nextId())
                .title(title)
                .errorCode(errorCode)
                .errorMessage(errorMessage)
                .url(webUrl.getUrl())
                .stats(analysis.getAnalysisListener().getStats("page").toSentenceStats())
                .languageDetected(analysis.getLanguageDetected())
                .paragraphs(analysis.getParagraphs())
                .webUrlId(webUrl.getId())
                .whitelistResults(pageWhiteListListener.toWhiteList(analysis.getAnalysisListener().getStats("page")))
                .scanJobId(scan.getId())
                .build();

        // After saving, fresh "page" stats are registered and the analysis is reset so the next
        // URL starts from zero. The "scan" stats are left alone, so they keep summing all pages.
        savePage(analyser, apiPage, webUrl, errorCode, errorMessage);
        analysis.getAnalysisListener().registerStats("page", new LanguageStats(analyser.getWriterSettings()));
        analysis.reset();
    }

    /**
     * fixParagraphsForWriter runs on the analysis paragraphs just before the row is saved. The
     * Page set on webUrl holds only the error fields, which saveScan later counts to find
     * successful URLs.
     */
    private void savePage(Analyser analyser, ApiPage apiPage, WebUrl webUrl, String errorCode, String errorMessage) {
        Analysis analysis = analyser.getAnalysis();
        analysis.fixParagraphsForWriter();
        apiPageRepository.save(apiPage);
        webUrl.setAnalysis(Page.builder().errorCode(errorCode).errorMessage(errorMessage).build());
    }

    /**
     * The cache is read first. On a miss the page is downloaded, and only a non-null result is
     * written back, so failed downloads are never cached. A null return means the error page is
     * already saved.
     */
    private String getPageContent(Analyser analyser, WebUrl webUrl, Scan scan, WhiteListListener pageWhiteListListener) {
        String htmlString = null;

        boolean useCache = this.isCacheEnabled();
        if (useCache) {
            htmlString = TextUtils.getInstance().readURL(cacheFolder, webUrl.getUrl());
        }

        if (htmlString == null) {
            htmlString = downloadPageContent(analyser, webUrl, scan, pageWhiteListListener);
            if (htmlString != null && useCache) {
                TextUtils.getInstance().writeURL(cacheFolder, webUrl.getUrl(), htmlString);
            }
        }
        return htmlString;
    }

    /**
     * Reads the standard JVM proxy system properties. A non-numeric port makes parseInt throw
     * NumberFormatException, which is unchecked and leaves getHttpClientBuilder.
     */
    private void configureProxy(HttpClientBuilder builder) {
        HttpHost proxy = null;

        // only basic proxying is supported
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        // If only one of host or port is set, the code just warns and continues without a proxy.
        if ((proxyHost != null && proxyPort == null) || (proxyHost == null && proxyPort != null)) {
            log.warn("Both proxy host (-Dhttp.proxyHost) and proxy port (-Dhttp.proxyPort) are required for basic proxying, so proxy not enabled");
        }


        if (proxyHost != null && proxyPort != null) {
            log.info(String.format("Proxying through %s:%s", proxyHost, proxyPort));
            proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
        }

        if (proxy != null) {
            builder.setProxy(proxy);
        }

        String proxyUser = System.getProperty("http.proxyUser");
        String proxyPass = System.getProperty("http.proxyPassword");
        // Credentials are installed only when both user and password properties are present.
        if (proxyUser != null && proxyPass != null) {
            BasicCredentialsProvider creds = new BasicCredentialsProvider();
            creds.setCredentials(new AuthScope(proxy),
                    new UsernamePasswordCredentials(proxyUser, proxyPass.toCharArray()));
            builder.setDefaultCredentialsProvider(creds);
            log.info("Configured proxy authentication for user '{}'.", proxyUser);
        }
    }

    /**
     * Returns the response body as text whatever the status code. On an IOException it saves a
     * server_error page with the exception message, resets the analysis and returns null, which
     * callers treat as already handled.
     */
    private String downloadPageContent(Analyser analyser, WebUrl webUrl, Scan scan, WhiteListListener pageWhiteListListener) {

        Analysis analysis = analyser.getAnalysis();

        // The one-element array lets the response lambda store the body, since lambdas can capture
        // only effectively final locals.
        final String[] htmlString = {""};

        HttpClientBuilder builder = getHttpClientBuilder();

        try (CloseableHttpClient httpclient = builder.build()) {
            HttpGet httpGet = new HttpGet(configureUrl(webUrl));
            httpGet.setHeader("User-Agent", userAgent);

            httpclient.execute(httpGet, response -> {
                HttpEntity entity = response.getEntity();
                htmlString[0] = EntityUtils.toString(entity);
                EntityUtils.consume(entity);
                return response;
            });

        } catch (IOException exception) {
            log.error("Problem processing page: ", exception);

            ApiPage apiPage = ApiPage.builder()
                    .id(apiScanJobRepository.nextId())
                    .title(webUrl.getUrl())
                    .errorCode("server_error")
                    .errorMessage(exception.getMessage())
                    .url(webUrl.getUrl())
                    .stats(analysis.getAnalysisListener().getStats("page").toSentenceStats())
                    .languageDetected(analysis.getLanguageDetected())
                    .paragraphs(analysis.getParagraphs())
                    .webUrlId(webUrl.getId())
                    .whitelistResults(pageWhiteListListener.toWhiteList(analysis.getAnalysisListener().getStats("page")))
                    .scanJobId(scan.getId())
                    .build();

            // The error page uses the failed URL as its title, unlike blacklisted pages, which
            // keep a null title.
            savePage(analyser, apiPage, webUrl, "server_error", exception.getMessage());
            analysis.reset();
            return null;
        }
        return htmlString[0];
    }

    private String configureUrl(WebUrl webUrl) {
        String url = webUrl.getUrl();
        if (!Constants.WEBSITE_SCHEME_PATTERN.matcher(url).matches()) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * The same timeout, in seconds, is used for the connection request timeout, keep-alive and
     * connect timeout.
     */
    private HttpClientBuilder getHttpClientBuilder() {
        RequestConfig.Builder config = RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofSeconds(timeout))
                .setConnectionKeepAlive(TimeValue.ofSeconds(timeout));
        // If the reflective call fails, only a warning is logged and the builder keeps its default
        // connect timeout.
        try {
            // setConnectTimeout is deprecated, so it is invoked reflectively
            RequestConfig.Builder.class.getDeclaredMethod("setConnectTimeout", Timeout.class).invoke(config, Timeout.ofSeconds(timeout));
        } catch (Exception exception) {
            log.warn("Can't get setConnectTimeout method of http builder should not happen, this is needed because setConnectTimeout is used internally in class but deprecated");
        }
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setDefaultRequestConfig(config.build());
        configureProxy(builder);
        return builder;
    }

    /**
     * Each text block is stripped of invalid XML characters, shortened by
     * removeLongCharacterStrings with limit 500, and trimmed; blank blocks are skipped. Each
     * remaining line goes to prepareText, and a failing line is logged at trace level and skipped
     * so the rest of the page still runs. complete then analyses everything with the user's
     * rules-config attribute.
     */
    private void scanPageContent(Analyser analyser, ApiUser user, TextDocument doc) throws IOException {

        doc.getTextBlocks().forEach(new Consumer<TextBlock>() {
            @Override
            public void accept(TextBlock block) {
                String validText = TextUtils.getInstance().removeInvalidXmlCharacters(block.getText());
                validText = TextUtils.getInstance().removeLongCharacterStrings(validText, 500);
                validText = validText.trim();
                if ("".equals(validText)) {
                    //Ignore
                } else {
                    String[] paragraphs = validText.split("\n");
                    for (String s : paragraphs) {
                        // Removes every char with code 160 before the blank test, so lines made
                        // only of those and whitespace are skipped.
                        if (!s.replace(Character.toString((char) 160), "").trim().equals("")) {
                            try {
                                analyser.prepareText(s);
                            } catch (Exception ex) {
                                log.trace("Problem analysing paragraph: {}", s, ex);
                            }
                        }
                    }
                }
            }

        });

        try {
            analyser.complete(environment, userService.getAttribute(user, "rules-config"), null, "URL");
        } catch (InterruptLongJobException ex) {
            // The interruption is swallowed here; scanPage sees it through context.getInterrupted.
            log.warn("URL scan interrupted", ex);
        }

    }

    /**
     * urlsScanned counts every URL, while urlsSuccesful counts only URLs whose analysis is set
     * with no error code. Example: three URLs, one blacklisted and one never reached after an
     * exception, gives 3 scanned and 1 successful.
     */
    private void saveScan(Scan scan, ApiJobQueue job, ApiScanJob scanJob, WriterSettings writerSettings, WhiteList whiteList) {
        scan.setUrlsScanned(scan.getWebUrls().size());
        scan.setUrlsSuccesful((int) scan.getWebUrls().stream().filter(url -> url.getAnalysis() != null && url.getAnalysis().getErrorCode() == null).count());
        scanJob.setScanSettings(writerSettings);
        scanJob.setWhitelistResults(whiteList);
        scanJob.setJsonResult(scan);
        scanJob.setCompleted(new java.sql.Timestamp(System.currentTimeMillis()));
        scanJob.setErrorCode(scan.getErrorCode());
        scanJob.setErrorMessage(scan.getErrorMessage());
        scanJob.setStarted(job.getTaken());
        apiScanJobRepository.save(scanJob);
    }

    /**
     * Prefers the text of the first Jsoup title element, then boilerpipe's title, then the URL.
     * Jsoup's text() never returns null, so an empty title tag yields "", which is kept.
     */
    private String getDocumentTitle(String htmlString, TextDocument doc, WebUrl webUrl) {
        Document otherDoc = Jsoup.parse(htmlString);
        Elements titleElements = otherDoc.getElementsByTag("title");
        String title = null;
        if (!titleElements.isEmpty()) {
            title = titleElements.get(0).text();
        }
        if (title == null) {
            if (doc.getTitle() == null) {
                title = webUrl.getUrl();
            } else {
                title = doc.getTitle();
            }
        }
        return title;
    }

    /**
     * Attempts rise only while below retries. Example with retries 3: attempts 1 becomes 2, still
     * below 3, so errors are cleared; attempts 2 becomes 3, no longer below, so server_error and
     * the exception message are set.
     */
    void restoreFailedScan(ApiScanJob apiScanJob, Exception exception) {
        if (apiScanJob.getAttempts() < retries) {
            apiScanJob.setAttempts(apiScanJob.getAttempts() + 1);
        }

        if (apiScanJob.getAttempts() < retries) {
            apiScanJob.setErrorCode(null);
            apiScanJob.setErrorMessage(null);

        } else {
            apiScanJob.setErrorCode("server_error");
            apiScanJob.setErrorMessage(exception.getMessage());
        }

        apiScanJobRepository.saveAndFlush(apiScanJob);
    }

    /**
     * Requeues at most 32 eligible incomplete scans per call, each as a new queue row holding the
     * stored request JSON. The first exception ends the call with false and leaves the rest for a
     * later call; otherwise it returns true, including when nothing was eligible.
     */
    public boolean restorePotentiallyDeadOrFailedJobs() {
        List<ApiScanJob> apiScanJobs = apiScanJobRepository.findAllIncompleteScansEligibleForRestart(retries);

        for (int i = 0; i < 32 && i < apiScanJobs.size(); i++) {
            ApiScanJob apiScanJob = apiScanJobs.get(i);
            try {
                ApiJobQueue job
                        = ApiJobQueue.builder()
                                .queueName(apiScanJob.getQueueName())
                                .docId(apiScanJob.getId())
                                .job(CommonUtils.getInstance().getObjectMapper().writeValueAsString(apiScanJob.getJsonRequest()))
                                .build();

                apiJobQueueRepository.save(job);
            } catch (org.springframework.orm.ObjectOptimisticLockingFailureException exception) {
                log.warn("URL scan {} restored to queue from other process", apiScanJob.getId(), exception);
                return false;
            } catch (JsonProcessingException exception) {
                log.warn("JSON exception with trying to restore URL scan {} to queue", apiScanJob.getId(), exception);
                return false;
            } catch (Exception exception) {
                log.warn("Problem detected web scan updating {}, continuing...", apiScanJob.getId(), exception);
                return false;
            }
        }
        return true;
    }

    /**
     * Records when the job was taken and updates attempts through restoreFailedScan. It then
     * either resets and re-saves the queue row for another try or deletes it once attempts reach
     * retries; the flush pushes the queue change at once.
     */
    public void reshedule(ApiJobQueue job, Exception exception
    ) {

        ApiScanJob scanJob = apiScanJobRepository.findById(job.getDocId()).orElse(null);
        assert scanJob != null;
        scanJob.setStarted(job.getTaken());
        restoreFailedScan(scanJob, exception);

        if (scanJob.getAttempts() < retries) {
            jobService.resetJob(job);
            apiJobQueueRepository.save(job);
        } else {
            apiJobQueueRepository.delete(job);
        }
        apiJobQueueRepository.flush();

    }

    /**
     * Ends the job without retry: it is marked completed with server_error, so process would skip
     * any restored copy, and its queue row is deleted.
     */
    public void fail(ApiJobQueue job, Exception exception
    ) {

        ApiScanJob scanJob = apiScanJobRepository.findById(job.getDocId()).orElse(null);
        assert scanJob != null;
        scanJob.setErrorCode("server_error");
        scanJob.setErrorMessage(exception.getMessage());
        scanJob.setCompleted(new java.sql.Timestamp(System.currentTimeMillis()));
        scanJob.setStarted(job.getTaken());
        apiScanJobRepository.saveAndFlush(scanJob);
        apiJobQueueRepository.delete(job);
        apiJobQueueRepository.flush();

    }

    /**
     * The summary is built only from the stored request's title and URLs plus the saved settings;
     * scan results are not included.
     */
    public ScanSummary convertScanToScanSummary(ApiScanJob scanJob) {
        return ScanSummary.builder()
                .id(scanJob.getId())
                .created(scanJob.getCreated())
                .completed(scanJob.getCompleted())
                .scan(
                        Scan.builder()
                                .title(scanJob.getJsonRequest().getTitle())
                                .webUrls(scanJob.getJsonRequest().getWebUrls())
                                .scanSettings(scanJob.getScanSettings())
                                .build()
                ).build();
    }

}
