/*
 * Column header for one date that keeps its display labels and the date as a long. The renderer
 * reads label 0 as weekday text and label 1 as the day number.
 */
package com.hs.erad.client;

import com.hs.swingx.grid.GridHeader;

public class DateHeader extends GridHeader {
    
    private String[] labels;
    private long longdate;
    
    /** 
     * @param labels
     * @param longdate
     * @param lvl
     * @param pos
     * @param lvlSpan
     * @param posSpan
     */
    public DateHeader(String[] labels, long longdate,int lvl, int pos, int lvlSpan, int posSpan) {
        super(labels, lvl, pos, lvlSpan, posSpan);
        this.labels=labels;
        this.longdate=longdate;
    }
    public long getDateAsLong(){
        return longdate;
    }
    public String getTitleAt(int index) {
        // Indices outside 0 to 2 are rejected before the labels array is read.
        if (index < 0 || index > 2) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + 3);
        }
        return labels[index];
    }
}
