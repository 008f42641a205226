package com.quanotra.ble.project.mercury.callback;

/**
 * Called when the device reports a changed activity value.
 */
public interface ActivityDataChangeCallback {
   public void onDataChanged(final Error error, final Data data);

   public static class Data {
      public final short dataType;
      public final long value;

      public Data(short dataType, long value) {
         this.dataType = dataType;
         this.value = value;
      }
   }
}
