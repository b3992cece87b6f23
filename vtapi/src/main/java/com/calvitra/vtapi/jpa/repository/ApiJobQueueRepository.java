package com.calvitra.vtapi.jpa.repository;

import com.calvitra.vtapi.jpa.entity.ApiJobQueue;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Skip locked makes concurrent workers pass over rows already locked instead of blocking; the lock
 * ends with the caller's transaction.
 */
public interface ApiJobQueueRepository extends JpaRepository<ApiJobQueue, Long> {

    /**
     * the oldest untaken job of a queue, locked for the calling transaction
     */
    @Query(value = "select * from job_queue where queue_name = :queueName and taken is null"
            + " order by id limit 1 for update skip locked", nativeQuery = true)
    Optional<ApiJobQueue> findNextUntaken(String queueName);
}
