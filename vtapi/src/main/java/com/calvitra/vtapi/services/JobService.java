package com.calvitra.vtapi.services;

import com.calvitra.vtapi.jpa.entity.ApiJobQueue;
import com.calvitra.vtapi.jpa.repository.ApiJobQueueRepository;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JobService {

    @Autowired
    ApiJobQueueRepository apiJobQueueRepository;

    /**
     * takes the next untaken job of the queue, marking it taken, or null when there is none
     */
    @Transactional
    public ApiJobQueue takeNextJob(String queueName) {
        // One transaction, so the lookup and the taken stamp commit together.
        ApiJobQueue job = apiJobQueueRepository.findNextUntaken(queueName).orElse(null);
        if (job != null) {
            job.setTaken(new Timestamp(System.currentTimeMillis()));
            apiJobQueueRepository.save(job);
        }
        return job;
    }

    /**
     * makes a queued job takeable again
     */
    public void resetJob(ApiJobQueue job) {
        // Only changes the entity; the caller saves it, as reshedule does.
        job.setTaken(null);
    }
}
