/*
 * Holds one BLE write: a service, a characteristic, the bytes to send, and an optional timeout
 * callback that CommandExecuteThread calls.
 */
package com.quanotra.ble.project.mercury.utility;

import java.util.Arrays;
import java.util.UUID;

public class OperationCommand {
    public UUID service;
    public UUID characteristic;
    public byte[] values;
    /**
     * Package-private and may be null; CommandExecuteThread checks it for null before calling it.
     */
    TimeoutCallback callback;
    public byte opCode;

    public interface TimeoutCallback{
        void onTimeout();
    }

    public OperationCommand(UUID service, UUID characteristic,byte[] values){
        this(service,characteristic,values,null);
    }

    public OperationCommand(UUID service, UUID characteristic,byte[] values,TimeoutCallback callback){
        this.service = service;
        this.characteristic = characteristic;
        this.values= values;
        this.callback = callback;

        // The first byte of values is copied out as the opcode, so values must be non-null and
        // hold at least one byte.
        this.opCode = values[0];
    }

    /**
     * Compares values by content with Arrays.equals, not by reference. This overload does not
     * override Object.equals.
     */
    public boolean equals(UUID service, UUID characteristic,byte[] values){
        return this.service.equals(service) &&  this.characteristic.equals(characteristic) && Arrays.equals(this.values, values);
    }
}
