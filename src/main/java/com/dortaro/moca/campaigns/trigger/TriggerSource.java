/*
 * Wraps the region that caused a trigger and answers typed questions about it: which beacon, zone,
 * place or region group it is or belongs to, each with an id variant. Every getter returns null
 * when the region is null or is of a type with no such relation, and the id helpers pass that null
 * through.
 */
package com.dortaro.moca.campaigns.trigger;

import com.dortaro.moca.core.Region;
import com.dortaro.moca.proximity.interfaces.MOCABeacon;
import com.dortaro.moca.proximity.interfaces.MOCAPlace;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCAZone;

public class TriggerSource {
	
	private Region region;
	
	public TriggerSource() {
		
	}
	
	private static String id(MOCARegion region) {
		return region != null ? region.getId() : null;
	}
	
	public MOCABeacon getBeacon() {
		
		if (this.region == null) {
			return null;
		}
		
		switch (this.region.getType()) {
			case Beacon:
				return (MOCABeacon)this.region;
			default:
				return null;	
		}
	}
	
	public String getBeaconId() {
		return id(getBeacon());
	}
	
	public MOCAPlace getPlace() {
		
		if (this.region == null) {
			return null;
		}
		
		switch (this.region.getType()) {
			case Beacon:
				// A beacon's place is reached through its zone, so a beacon with no zone gives
				// null instead of failing.
				MOCAZone zone = ((MOCABeacon)this.region).getZone();
				return zone != null ? zone.getPlace() : null;
			case Place:
				return (MOCAPlace)this.region;
			case Zone:
				return ((MOCAZone)this.region).getPlace();
			default:
				return null;	
		}
	}
	
	public String getPlaceId() {
		return id(getPlace());
	}
	
	public Region getRegion() {
		return this.region;
	}
	
	public MOCARegionGroup getRegionGroup() {
		
		if (this.region == null) {
			return null;
		}
		
		switch (this.region.getType()) {
			case Group:
				return (MOCARegionGroup)this.region;
			default:
				return null;	
		}
	}

	public String getRegionGroupId() {
		return id(getRegionGroup());
	}
	
	public MOCAZone getZone() {
		
		if (this.region == null) {
			return null;
		}
		
		// A beacon reports the zone it belongs to. Places, groups and other region types have no
		// single zone here and give null.
		switch (this.region.getType()) {
			case Beacon:
				return ((MOCABeacon)this.region).getZone();
			case Zone:
				return (MOCAZone)this.region;
			default:
				return null;	
		}
	}
	
	public String getZoneId() {
		return id(getZone());
	}

	public TriggerSource(Region region) {
		this.region = region;
	}
}
