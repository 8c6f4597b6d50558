/*
 * Holds markdown, url and alt strings; @Keep protects it from shrinking.
 */
package com.tellaza.defa.bugshaker;

import androidx.annotation.Keep;

@Keep
public class GitlabFile {
    public String markdown;
    public String url;
    public String alt;

    public String getMarkdown() {
        return markdown;
    }
}
