/*
 * JPA entity for the scan_job table. It holds a scan's owner, queue, timestamps, attempt count and
 * error details. The request, result, settings and whitelist results are stored as jsonb columns
 * through JsonType.
 */
package com.calvitra.vtapi.jpa.entity;

import com.calvitra.vtapi.types.base.ApiEntityBase;
import com.calvitra.vtapi.types.dto.Scan;
import com.calvitra.vtapi.types.dto.WhiteList;
import com.calvitra.vtapi.types.dto.WriterSettings;

import io.hypersistence.utils.hibernate.type.json.JsonType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.io.Serial;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Type;

@Entity(name = "scan_job")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiScanJob extends ApiEntityBase {

    @Serial
    private static final long serialVersionUID = -1846271003553431937L;

    @Id
    @Column(columnDefinition = "bigint")
    private Long id;

    @Column(columnDefinition = "bigint")
    private Long userId;

    private String queueName;

    private Timestamp created;

    private Timestamp started;

    private Timestamp completed;

    @Builder.Default
    private Integer attempts = 0;

    private String errorCode;

    private String errorMessage;

    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private Scan jsonRequest;

    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private Scan jsonResult;

    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private WriterSettings scanSettings;

    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private WhiteList whitelistResults;
}
