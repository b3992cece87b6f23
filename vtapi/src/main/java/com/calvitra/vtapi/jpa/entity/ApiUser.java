/*
 * JPA entity for the api_user table, with an assigned id and free-form string attributes stored in
 * a single jsonb column.
 */
package com.calvitra.vtapi.jpa.entity;

import com.calvitra.vtapi.types.base.ApiEntityBase;

import io.hypersistence.utils.hibernate.type.json.JsonType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.io.Serial;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Type;

@Entity(name = "api_user")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ApiUser extends ApiEntityBase {

    @Serial
    private static final long serialVersionUID = 8075921465102943387L;

    @Id
    @Column(columnDefinition = "bigint")
    private Long id;

    /**
     * May be null; UserService.getAttribute checks for this before looking up a name.
     */
    @Type(value = JsonType.class)
    @Column(columnDefinition = "jsonb")
    private Map<String, String> attributes;
}
