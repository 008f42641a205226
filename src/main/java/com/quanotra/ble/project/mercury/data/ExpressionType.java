/*
 * Enum of byte codes 0 to 2. getByValue compares a short with each stored byte and returns UNKNOW
 * when nothing matches, so it never returns null.
 */
package com.quanotra.ble.project.mercury.data;

public enum ExpressionType {
   UNKNOW         ((byte) 0x00),
   CHARATER   ((byte) 0x01),
   HEXAQDECIMAL       ((byte) 0x02);

   private final byte value;
   private ExpressionType(final byte value){
      this.value = value;
   }
   public static ExpressionType getByValue(final short value) {
      for (final ExpressionType item : ExpressionType.values()) {
         if(item.value == value) {
            return item;
         }
      }
      return ExpressionType.UNKNOW;
   }

}
