package com.quanotra.mitube.ui.Vehicle;

/**
 * One vehicle profile as VehicleProfileUtil stores it: its title and its cost rate per km (per
 * mile when the unit preference is miles).
 */
public class VehicleProfileDBItem {

    private String customTitle;
    private double rate;

    public VehicleProfileDBItem(String customTitle, double rate) {
        this.customTitle = customTitle;
        this.rate = rate;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public double getRate() {
        return rate;
    }
}
