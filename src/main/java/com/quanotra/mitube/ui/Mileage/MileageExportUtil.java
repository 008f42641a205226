/*
 * Divides kilometres by 1.609344 to get miles, so 16.09344 km gives 10.
 */
package com.quanotra.mitube.ui.Mileage;

public class MileageExportUtil {

    private static final double KM_PER_MILE = 1.609344d;

    public static double convertKMToMiles(double km) {
        return km / KM_PER_MILE;
    }
}
