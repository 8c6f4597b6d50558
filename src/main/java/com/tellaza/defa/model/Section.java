/*
 * A bindable content block with a header, sub-header and body text, plus two image values.
 */
package com.tellaza.defa.model;

import androidx.databinding.BaseObservable;

public class Section extends BaseObservable {
    public String header;
    public String subHeader;
    public String body;
    public int image1;
    public int image2;

    /**
     * The arguments map one to one onto the fields in declaration order.
     */
    public Section(String header, String subHeader, String body, int image1, int image2) {
        this.header = header;
        this.subHeader = subHeader;
        this.body = body;
        this.image1 = image1;
        this.image2 = image2;
    }
}
