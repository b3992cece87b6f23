/*
 * Spring Data repository for ApiPage entities, keyed by Long ids.
 */
package com.calvitra.vtapi.jpa.repository;

import com.calvitra.vtapi.jpa.entity.ApiPage;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ApiPageRepository extends JpaRepository<ApiPage, Long> {
}
