/*
 * Tracks per-name counts for the four ad aggregation events, each starting at 0. Only those names
 * are counted, and isAggregatedEventName checks membership against the same list.
 */
package com.nordavan.sdk.analytics.events;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMonetizationEventCounters {

    public Map<String, Integer> EventNameToCountDictionary;

    public AppMonetizationEventCounters(){
        EventNameToCountDictionary = new HashMap<String, Integer> ();
        for(String eventName : mAggregatedEventNames){
            EventNameToCountDictionary.put(eventName,0);
        }
    }

    /**
     * Static, so it is set when the class loads, before the constructor above reads it.
     */
    private static List<String> mAggregatedEventNames =
            Arrays.asList(EventConstants.ATTR_AD_FAILED,
                    EventConstants.ATTR_AD_FILLED,
                    EventConstants.ATTR_AD_REQUESTED,
                    EventConstants.ATTR_AD_TIMEOUT);


    public void increaseCounter(String eventName){
        // Unknown names are ignored: calling increaseCounter("AdFilled") twice gives 2, while
        // "AdClicked" changes nothing.
        if(EventNameToCountDictionary.containsKey(eventName)){
            int val = EventNameToCountDictionary.get(eventName);
            EventNameToCountDictionary.put(eventName,val + 1);
        }
    }

    public static boolean isAggregatedEventName(String eventName){
        return mAggregatedEventNames.contains(eventName);
    }
}
