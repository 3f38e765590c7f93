/*
 * Represents a venue with an id, a name, a visit count and optional category ids, and converts it
 * to and from an '@'-separated string. The string constructor and toString are the two halves of
 * that format, and equality and hashing use only the venue id.
 */
package com.fenvolia.common.entities;

import java.util.regex.Pattern;

public class FsVenue {
    Pattern intPattern = Pattern.compile("[0-9]+");
    private String venueId;
    private String venueName;
    private int timesVisited;
    private CategoryIds categoryIds;

    public FsVenue() {
    }

    /**
     * Expects at least one '@'; otherwise split[1] is out of range. Example: "v1@Bar@Grill@5@cat"
     * splits into five parts, "Grill" is not numeric so the name becomes "Bar@Grill", the count is
     * 5 and "cat" is parsed as category ids. Without a count the visit count stays 0.
     */
    public FsVenue(String venueString) {
        String[] split = venueString.split("@");
        setVenueId(split[0]);
        setVenueName(split[1]);
        int timesVisitedIndex = 2;
        // Venue names may contain '@', so join parts until the numeric visit count
        while (timesVisitedIndex<split.length&&!intPattern.matcher(split[timesVisitedIndex]).matches()) {
            setVenueName(getVenueName()+"@"+split[timesVisitedIndex]);
            timesVisitedIndex++;
        }
        if (split.length>timesVisitedIndex) {
            setTimesVisited(Integer.parseInt(split[timesVisitedIndex]));
        }
        if (split.length>timesVisitedIndex+1) {
            categoryIds = new CategoryIds(split[timesVisitedIndex + 1]);
        }
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getVenueId() {
        return venueId;
    }

    @Override
    public String toString() {
        String toRet = String.format("%s@%s", getVenueId(), getVenueName());
        toRet += "@"+getTimesVisited();
        if (categoryIds!=null)
            toRet += "@"+categoryIds.toString();
        return toRet;
    }

    public void setTimesVisited(int timesVisited) {
        this.timesVisited = timesVisited;
    }

    public int getTimesVisited() {
        return timesVisited;
    }

    public void addCategoryId(String categoryId) {
        if (categoryIds ==null)
            categoryIds = new CategoryIds();

        categoryIds.add(categoryId);
    }

    public StringList getCategoryIds() {
        return categoryIds;
    }

    @Override
    public boolean equals(Object o) {
        return getVenueId().equals(((FsVenue)o).getVenueId());
    }

    @Override
    public int hashCode() {
        return getVenueId().hashCode();
    }
}
