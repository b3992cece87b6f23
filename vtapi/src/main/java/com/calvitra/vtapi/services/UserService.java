package com.calvitra.vtapi.services;

import com.calvitra.vtapi.jpa.entity.ApiUser;

import org.springframework.stereotype.Service;

/**
 * Reads per-user settings such as rules-config from the user's attribute map.
 */
@Service
public class UserService {

    /**
     * the attribute of the user, null for no user or no such attribute
     */
    public String getAttribute(ApiUser user, String name) {
        if (user == null || user.getAttributes() == null) {
            return null;
        }
        return user.getAttributes().get(name);
    }
}
