/*
 * Base for app events that hold a name, a category and free-form parameters, and that turn
 * themselves into a tracking event. Public fields are read by reflection, so each public field a
 * subclass declares becomes an attribute named after that field.
 */
package com.nordavan.sdk.analytics.events;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AppEvent {

	public String Name;
	public String Category;

	public HashMap<String, String> Parameters;

	public AppEvent(String eventName, String category){
		this.Name = eventName;
		this.Category = category;
		this.Parameters = new HashMap<String, String> ();
	}

	public AnalyticTrackingEvent CreateTrackEvent() {
		AnalyticTrackingEvent event = new AnalyticTrackingEvent(this.Name.toString());
		AddAttributesToTrackEvent(event);
		return event;
	}

	protected void AddAttributesToTrackEvent(AnalyticTrackingEvent event){
		// getFields includes inherited public fields, so Category is emitted as an attribute,
		// while Name and Parameters are skipped.
		for (Field f : this.getClass().getFields()) {
			if((f.getName() == "Name") || (f.getName() == "Parameters")
					|| (event.Attributes.containsKey(f.getName()))){
				continue;
			}
			String val = null;
			try {
				val = f.get(this).toString();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Empty strings are dropped, so a field set to "" adds no attribute.
			if((val != null) && (!val.equals(""))){
				event.Attributes.put(f.getName(),val);
			}
		}

		// Parameters go in last, so a parameter overwrites a field attribute with the same key.
		if(this.Parameters != null){
			Iterator<Map.Entry<String, String>> it = this.Parameters.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();
				String key = pair.getKey();
				String value = pair.getValue();
				event.Attributes.put(key,value);
			}
		}

	}
}
