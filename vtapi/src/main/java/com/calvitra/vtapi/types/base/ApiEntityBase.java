/*
 * Gives persisted entities a common JPA mapped superclass that maps no columns of its own and
 * makes them Serializable.
 */
package com.calvitra.vtapi.types.base;

import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;

/**
 * Base of the persisted entities.
 */
@MappedSuperclass
public abstract class ApiEntityBase implements Serializable {
	private static final long serialVersionUID = -5306513208171296452L;
}
