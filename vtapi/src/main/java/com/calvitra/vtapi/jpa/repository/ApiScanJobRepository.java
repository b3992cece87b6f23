package com.calvitra.vtapi.jpa.repository;

import com.calvitra.vtapi.jpa.entity.ApiScanJob;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * Scan jobs by Long id. nextId draws from vtapi_id_seq and also supplies ApiPage ids. The restart
 * query feeds restorePotentiallyDeadOrFailedJobs, oldest id first.
 */
public interface ApiScanJobRepository extends JpaRepository<ApiScanJob, Long> {

    /**
     * the next value of the id sequence
     */
    @Query(value = "select nextval('vtapi_id_seq')", nativeQuery = true)
    Long nextId();

    /**
     * scans not completed, with fewer attempts than retries, and no entry left in the job queue
     */
    @Query(value = "select s.* from scan_job s where s.completed is null and s.attempts < :retries"
            + " and not exists (select 1 from job_queue q where q.doc_id = s.id) order by s.id", nativeQuery = true)
    List<ApiScanJob> findAllIncompleteScansEligibleForRestart(Integer retries);
}
