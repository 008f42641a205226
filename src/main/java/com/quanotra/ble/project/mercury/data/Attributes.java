package com.quanotra.ble.project.mercury.data;

/**
 * Service UUIDs a device lists in its advertisement.
 */
public class Attributes {
   public static final String MIC_ADVERTISEMENT_ID = "21d3bb81-8701-4745-9c7c-61c8548a61b8";
   public static final String MIC_NABI_ADVERTISEMENT_ID = "21414698-806e-48e7-8593-5bd1b4f3a209";
}
