/*
 * JPA entity for the job_queue table: a job stored as JSON text for a named queue and document id,
 * plus the time a worker took it.
 */
package com.calvitra.vtapi.jpa.entity;

import com.calvitra.vtapi.types.base.ApiEntityBase;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;

import java.io.Serial;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity(name = "job_queue")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiJobQueue extends ApiEntityBase {

    @Serial
    private static final long serialVersionUID = 3392842719958871234L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(columnDefinition = "bigint")
    private Long id;

    private String queueName;

    @Column(columnDefinition = "bigint")
    private Long docId;

    /**
     * the job as JSON text
     */
    private String job;

    /**
     * Null while the job can be taken. JobService.takeNextJob sets it, and the queue query only
     * picks rows where it is null.
     */
    private Timestamp taken;
}
