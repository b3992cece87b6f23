/*
 * Runs two scheduled loops. work starts one second after its previous run ends, claims at most one
 * job from the configured queue (web_queue by default) and runs it through UrlService. restore
 * runs a minute after its previous run ends and asks UrlService to bring back dead or failed jobs.
 */
package com.calvitra.vtapi.scanning.url;

import com.calvitra.vtapi.jpa.entity.ApiJobQueue;
import com.calvitra.vtapi.jpa.repository.ApiJobQueueRepository;
import com.calvitra.vtapi.services.JobService;
import com.fasterxml.jackson.core.JsonProcessingException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Takes the URL scan jobs from the queue and sets UrlService going.
 */
@Slf4j
@Component
public class UrlWorker {

    @Autowired
    UrlService urlService;

    @Autowired
    JobService jobService;

    @Autowired
    ApiJobQueueRepository apiJobQueueRepository;

    @Value("${vtapi.scanning.url.queue-name:web_queue}")
    String queueName;

    @Scheduled(fixedDelay = 1000)
    public void work() {
        ApiJobQueue job = jobService.takeNextJob(queueName);
        if (job == null) {
            return;
        }
        log.info("Taken job {} of scan {}", job.getId(), job.getDocId());
        try {
            urlService.process(urlService.createContext(), job);
            // The queue row is deleted here only after processing succeeds; on failure it is
            // passed to fail or reshedule instead.
            apiJobQueueRepository.delete(job);
        } catch (JsonProcessingException exception) {
            log.error("Scan job {} can't be read", job.getId(), exception);
            urlService.fail(job, exception);
        } catch (Exception exception) {
            log.error("Scan job {} failed, rescheduling", job.getId(), exception);
            urlService.reshedule(job, exception);
        }
    }

    @Scheduled(fixedDelay = 60000)
    public void restore() {
        urlService.restorePotentiallyDeadOrFailedJobs();
    }
}
