/*
 * A plain Serializable record for one trip. The constructor fixes the times, coordinates and
 * distance, and these have no setters. The business flag, both addresses and the note change
 * through setters after the item is created.
 */
package com.quanotra.mitube.ui.Mileage;

import java.io.Serializable;

/**
 * One trip: start and end time (epoch ms) and place, distance in metres, business or personal,
 * the addresses ("" until resolved) and a note. Screens pass it as a Serializable extra.
 */
public class MileageDataItem implements Serializable {

    /** Row id in MileageUtil's table; 0 until the trip is first saved. */
    long id;

    /**
     * Epoch milliseconds. MileageMonthListActivity groups trips by formatting startDatetime as
     * yyyy-MM, so this value decides which month a trip falls in.
     */
    private long startDatetime;
    private long endDatetime;
    private double startLatitude;
    private double startLongitude;
    private double endLatitude;
    private double endLongitude;
    private double distance;
    /**
     * Defaults to false, meaning personal, until setTypeBusiness is called. MileageUtil stores it
     * as 1 or 0.
     */
    private boolean typeBusiness;
    /**
     * Set to empty strings so a new item returns "" rather than null. A setter can still store
     * null here, for example when a database column is null.
     */
    private String startloc = "";
    private String endloc = "";
    private String note = "";

    /**
     * The flag, addresses and note are not parameters; they keep their defaults until they are
     * set.
     */
    public MileageDataItem(long startDatetime, long endDatetime, double startLatitude, double startLongitude,
                           double endLatitude, double endLongitude, double distance) {
        this.startDatetime = startDatetime;
        this.endDatetime = endDatetime;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.distance = distance;
    }

    public long getStartDatetime() {
        return startDatetime;
    }

    public long getEndDatetime() {
        return endDatetime;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public double getDistance() {
        return distance;
    }

    public boolean getTypeBusiness() {
        return typeBusiness;
    }

    public void setTypeBusiness(boolean typeBusiness) {
        this.typeBusiness = typeBusiness;
    }

    public String getStartloc() {
        return startloc;
    }

    public void setStartloc(String startloc) {
        this.startloc = startloc;
    }

    public String getEndloc() {
        return endloc;
    }

    public void setEndloc(String endloc) {
        this.endloc = endloc;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
