/*
 * Groups a name and base URLs for one server environment.
 */
package com.tellaza.defa.model;

public class Environment {
    public String apiBaseUrl, webApiUrl, localBaseUrl, lostPasswordUrl;
    /**
     * This is the only final field; the other URLs and the name can be reassigned after
     * construction.
     */
    public final String webBaseUrl;
    public String name;

    public Environment(String name, String apiBaseUrl, String webBaseUrl, String webApiUrl, String localBaseUrl, String lostPasswordUrl) {
        this.name = name;
        this.apiBaseUrl = apiBaseUrl;
        this.webBaseUrl = webBaseUrl;
        this.webApiUrl = webApiUrl;
        this.localBaseUrl = localBaseUrl;
        this.lostPasswordUrl = lostPasswordUrl;
    }

    /**
     * webApiUrl and localBaseUrl have no getters and are read through their public fields.
     */
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getName() {
        return name;
    }

    public String getWebBaseUrl() {
        return webBaseUrl;
    }

    public String getLostPasswordUrl() {
        return lostPasswordUrl;
    }
}
