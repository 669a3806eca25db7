/*
 * Builds a monetization summary event named AdAggregatedEvent from one ad event and its counters.
 * The nine ad fields and the parameters are copied first, then each counter becomes a string
 * parameter, so a counter key overwrites a parameter with the same name.
 */
package com.nordavan.sdk.analytics.events;

import java.util.Iterator;
import java.util.Map;

public class AdAggregatedEvent extends AppEvent{

	public String AdNetwork;
	public String InvId;
	public String DeviceId;
	public String AdUnitId;
	public String AdLocation;
	public String Size;
	public String ShowAt;
	public String Frequency;
	public String AdTag;

	public AdAggregatedEvent(AppMonetizationEvent event, AppMonetizationEventCounters counters) {
		super(EventConstants.EVENT_NAME_AD_AGGREGATED, EventConstants.CATEGORY_MONETIZATION);
		AdNetwork = event.AdNetwork;
		InvId = event.InvId;
		DeviceId = event.DeviceId;
		AdUnitId = event.AdUnitId;
		AdLocation = event.AdLocation;
		Size = event.Size;
		ShowAt = event.ShowAt;
		Frequency = event.Frequency;
		AdTag = event.AdTag;

		Iterator it = event.Parameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pair = (Map.Entry<String, String>)it.next();
			String key = pair.getKey();
			String value = pair.getValue();
			this.Parameters.put(key, value);
		}

		// Counters are optional; with null counters only the copied parameters remain. Example: a
		// count of AdRequested=3 is stored as "AdRequested"="3".
		if(counters != null &&
                counters.EventNameToCountDictionary != null) {
			it = counters.EventNameToCountDictionary.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Integer> pair = (Map.Entry<String, Integer>) it.next();
				String key = pair.getKey();
				Integer value = pair.getValue();
				this.Parameters.put(key, String.valueOf(value));
			}
		}
	}
}
