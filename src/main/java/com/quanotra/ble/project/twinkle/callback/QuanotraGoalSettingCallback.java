package com.quanotra.ble.project.twinkle.callback;

/**
 * All four goals arrive together in one call; distance is the only fractional value, the others
 * are whole numbers.
 */
public interface QuanotraGoalSettingCallback
{
    /**
     * Call this function to get goal setting from DUT which you have assigned or when you rasie up hand.
     * @param step goal setting for step
     * @param calories goal setting for calories
     * @param distance goal setting for distance
     * @param durationMin goal setting for sleep
     * @param error Timeout
     * @see QuanotraError
     */
    void didReceiveTarget(int step, int calories, float distance, int durationMin, Error error);
}
