package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccZonePerson;

import java.util.List;

/**
 * Callback an LED display module implements (as a Spring bean) to show who is inside the zones.
 * The access-control code calls the {@link AccLedInnerInvokeDispatcher}, which passes the call
 * on to every implementation.
 */
public abstract class AccLedInnerInvokeAbstract {

    /** Persons that entered a zone; null when persons left the zones. */
    public abstract void sendDataToLed(List<AccZonePerson> accZonePersonList);
}
