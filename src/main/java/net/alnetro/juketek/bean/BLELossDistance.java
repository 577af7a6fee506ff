/*
 * Carries a BLE device's loss distance and whether that distance has been crossed.
 */
package net.alnetro.juketek.bean;

import java.io.Serializable;

/**
 * ble设备的丢失距离
 */
public class BLELossDistance implements Serializable {

    public byte lossDistance;
    public boolean crossedLossDistance;
}
