/*
 * Plain data holder for daylight-saving start and end dates and two integer offsets, all public
 * and all set by the constructor.
 */
package com.tellaza.defa.utility;

import java.util.Date;

public class TimeClusterSettings{
    public Date dstStart;
    public Date dstEnd;

    public int stdOffset;
    public int dstOffset;

    public TimeClusterSettings(Date dstStart, Date dstEnd, int stdOffset, int dstOffset){
        this.dstStart = dstStart;
        this.dstEnd = dstEnd;
        this.stdOffset = stdOffset;
        this.dstOffset = dstOffset;
    }


}
