package com.dortaro.moca.eventbus;

import com.dortaro.moca.core.Region;

public class BusEventFactory {

    /**
     * Creates bus event from region.
     *
     * @param region Region object.
     * @return BusEvent with name and props.
     */
    public static BusEvent fromRegion(final Region region) {
        // The resource key becomes the event name, which the bus uses to find subscribers, and is
        // also copied into the props.
        String resourceKey = region.getResourceKey();
        BusEvent event = new BusEvent(resourceKey);
        event.setEventObject(region);
        event.addProp("resourceKey", resourceKey);
        return event;
    }

    /**
     * Creates bus event from resource key.
     *
     * @param resourceKey String resource key.
     * @return BusEvent with name.
     */
    public static BusEvent fromResourceKey(final String resourceKey) {
        BusEvent event = new BusEvent(resourceKey);
        event.addProp("resourceKey", resourceKey);
        return event;
    }
}
