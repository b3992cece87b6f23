/*
 * JPA entity holding a page's URL, title, paragraphs, sentence statistics, whitelist results,
 * detected language and error code and message, with Lombok generating accessors, a builder and
 * both constructors.
 */
package com.calvitra.vtapi.jpa.entity;

import com.calvitra.vtapi.types.base.ApiEntityBase;
import com.calvitra.vtapi.types.dto.Paragraph;
import com.calvitra.vtapi.types.dto.SentenceStats;
import com.calvitra.vtapi.types.dto.WhiteList;

import io.hypersistence.utils.hibernate.type.json.JsonType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.io.Serial;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Type;

@Entity(name = "page")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiPage extends ApiEntityBase {

    @Serial
    private static final long serialVersionUID = 6219495866553702929L;

    @Id
    @Column(columnDefinition = "bigint")
    private Long id;

    @Column(columnDefinition = "bigint")
    private Long scanJobId;

    @Column(columnDefinition = "bigint")
    private Long webUrlId;

    private String url;

    private String title;

    /**
     * JsonType serializes the whole list into one jsonb column, so renaming Paragraph fields
     * changes the stored JSON shape.
     */
    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private List<Paragraph> paragraphs;

    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private SentenceStats stats;

    private String errorCode;

    private String errorMessage;

    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private WhiteList whitelistResults;

    private String languageDetected;
}
