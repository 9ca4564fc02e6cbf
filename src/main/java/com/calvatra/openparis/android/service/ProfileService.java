/*
 * Passes each call straight to the injected ProfileDAO and returns its result unchanged. Behaviour
 * on null, duplicate or missing profiles is whatever the DAO does.
 */
package com.calvatra.openparis.android.service;

import com.calvatra.openparis.android.model.Profile;
import com.calvatra.openparis.android.persistence.dao.database.ProfileDAO;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;

import java.util.Collection;
import java.util.List;

@EBean
public class ProfileService {

    @Bean
    ProfileDAO profileDAO;

    public List<Profile> all() {
        return profileDAO.all();
    }

    public long count() {
        return profileDAO.count();
    }

    public Profile add(Profile profile) {
        return profileDAO.add(profile);
    }

    public void addAll(Collection<Profile> profiles) {
        profileDAO.addAll(profiles);
    }

    public void delete(Profile profile) {
        profileDAO.delete(profile);
    }

    public void updateProfile(Profile profile) {
        profileDAO.updateProfile(profile);
    }

    /**
     * Checks for a profile by line name rather than by a Profile object.
     */
    public boolean exist(String lineName) {
        return profileDAO.exist(lineName);
    }

}
