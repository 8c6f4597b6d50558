package com.tellaza.defa.bugshaker;

import androidx.annotation.Keep;

/**
 * The issue sent to the tracker; labels are comma separated.
 */
@Keep
public class Report {
    public String title;
    public String description;
    public String labels;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }
}
