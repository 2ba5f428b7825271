/*
 * Builds a table, indexed by CallTrigger ordinal, that turns MobileInitiated,
 * PelvoVikButtonInitiated and PelvoVikMotionSensorInitiated into case numbers 1, 2 and 3 for a
 * switch; any other trigger keeps the default 0.
 */
package com.pelvovik.app.model.device;

import com.pelvovik.library.StreamConfiguration;

public final class DeviceRecordActivity$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[StreamConfiguration.CallTrigger.values().length];
        $EnumSwitchMapping$0[StreamConfiguration.CallTrigger.MobileInitiated.ordinal()] = 1;
        $EnumSwitchMapping$0[StreamConfiguration.CallTrigger.PelvoVikButtonInitiated.ordinal()] = 2;
        $EnumSwitchMapping$0[StreamConfiguration.CallTrigger.PelvoVikMotionSensorInitiated.ordinal()] = 3;
    }
}
