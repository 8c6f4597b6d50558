/*
 * Keeps a flat list of attributes identified by profile, endpoint, cluster and attribute id. An
 * incoming attribute replaces the stored one with the same four ids, or is appended if there is
 * none. Lookups are linear scans of the list. A stale flag, true from construction, is kept
 * alongside for callers to set and read.
 */
package com.zalsavo.link.model;

import com.zalsavo.link.model.zigbee.DEFAAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model of the devices attributes
 */
public class ZigBeeDataModel implements Serializable {
    public static final long serialVersionUID = 1L;

    public final List<DEFAAttribute> attributes = new ArrayList<>();

    public boolean isStale = true;

    public void addOrUpdateAttribute(DEFAAttribute attribute) {
        addOrUpdateAttribute(attribute, false);
    }

    public void addOrUpdateAttribute(DEFAAttribute attribute, boolean newAttribute) {
        // A match on all four ids has replaceAll swap the stored object in place, so it keeps its
        // list position. Otherwise the attribute goes to the end of the list.
        DEFAAttribute storedAttribute = getAttribute(attribute.getProfileId(), attribute.getEndpointId(), attribute.getClusterId(), attribute.getAttributeId());

        if (storedAttribute == null) {
            attributes.add(attribute);
        } else {
            Collections.replaceAll(attributes, storedAttribute, attribute);
        }
    }

    public void clear() {
        attributes.clear();
    }

    /**
     * True as soon as any attribute, of any profile or cluster, carries this endpoint id. An empty
     * list gives false.
     */
    public boolean doesEndpointExist(final int endpointId) {
        for (DEFAAttribute attribute : attributes) {
            if (endpointId == attribute.getEndpointId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first attribute that matches all four ids, or null when none does.
     */
    public DEFAAttribute getAttribute(int profileId, int endpointId, int clusterId, int attributeId) {
        for (DEFAAttribute attribute : attributes) {
            if (endpointId == attribute.getEndpointId() && clusterId == attribute.getClusterId() && profileId == attribute.getProfileId() && attributeId == attribute.getAttributeId()) {
                return attribute;
            }
        }
        return null;
    }

    public boolean isStale() {
        return isStale;
    }

    public void setStale(boolean isStale) {
        this.isStale = isStale;
    }
}
