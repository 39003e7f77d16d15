package com.valvivio.gsdk.utils;

/**
 * Holds nothing yet: DeviceInfo only keeps a field of this type, and getOaid reports "".
 */
public class OaidHandler {
}
