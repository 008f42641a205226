/*
 * Enum of firmware image kinds keyed by byte codes 0x00 to 0x06. getValue gives the code to
 * encode, and getByValue maps a received short back to a constant; for example, 7 yields UNKNOW.
 */
package com.quanotra.ble.project.mercury.data;

public enum FirmwareType {
    UNKNOW          ((byte) 0x00),
    BLE_BOOTLOADER  ((byte) 0x01),
    BLE_APP         ((byte) 0x02),
    MCU_BOOTlOADER   ((byte) 0x03),
    MCU_APP       ((byte) 0x04),
    GPS      ((byte) 0x05),
    OHR      ((byte) 0x06);

    private final byte value;

    private FirmwareType(final byte value) {
      this.value = value;
    }

    public byte getValue() {
      return value;
    }

    public static FirmwareType getByValue(final short value) {
      for(final FirmwareType item : FirmwareType.values()) {
         if(item.value == value) {
            return item;
         }
      }
      return FirmwareType.UNKNOW;
    }
}
