/*
 * Immutable holder for one decoded set of activity totals: distance, steps, active period and two
 * calorie counts. The fields are public and final and are set once in the constructor. Being
 * Serializable lets a whole set be stored or passed between components as one object.
 */
package com.quanotra.ble.project.mercury.Instantaneous;

import java.io.Serializable;

public class InstantaneousData implements Serializable {
   public final long accumulatedDistance;
   public final long accumulateSteps;
   public final long activePeriod;
   public final int accumulatedCalories;
   public final int accumulatedCaloriesFromActive;

   public InstantaneousData(long accumulatedDistance,
                            long accumulateSteps,
                            long activePeriod,
                            int accumulatedCalories,
                            int accumulatedCaloriesFromActive)
   {
      this.accumulatedDistance = accumulatedDistance;
      this.accumulateSteps = accumulateSteps;
      this.activePeriod = activePeriod;
      this.accumulatedCalories = accumulatedCalories;
      this.accumulatedCaloriesFromActive = accumulatedCaloriesFromActive;
   }

   @Override
   public String toString() {
      // Builds a one-line summary for logging; it only reads the fields.
      return getClass().getSimpleName() + "{" +
              "accumulated distance=" + accumulatedDistance +
              ", steps="+ accumulateSteps +
              ", activePeriod=" + activePeriod +
              ", calories =" + accumulatedCalories +
              ", CaloriesFromBasalMetabolicRate =" + accumulatedCaloriesFromActive + " }";
   }
}
