package com.wellaren.model;

/**
 * One row of the statistics card.
 */
public class StatRow {
    /**
     * The statistics test shows, for example, the label "Posts" with the value "1,234".
     */
    public String label;
    public String value;
}
