/*
 * Captures one ad request as a monetization event: the nine ad fields come from the request, while
 * targeting parameters and optional article details go into Parameters. Identity covers only the
 * nine ad fields, so events with different names or parameters but the same ad fields compare
 * equal and hash alike.
 */
package com.nordavan.sdk.analytics.events;

import com.nordavan.sdk.core.interfaces.IAdRequest;
import com.nordavan.sdk.core.interfaces.IArticle;

import java.util.Iterator;
import java.util.Map;

public class AppMonetizationEvent extends AppEvent{

	public String AdNetwork;
	public String InvId;
	public String DeviceId;
	public String AdUnitId;
	public String AdLocation;
	public String Size;
	public String ShowAt;
	public String Frequency;
	public String AdTag;

	public AppMonetizationEvent(String eventName, IAdRequest request, IArticle article){
		super(eventName, EventConstants.CATEGORY_MONETIZATION);

		// Each targeting value is stored through toString, so a number 5 becomes "5".
		if(request.getTargetingParams() != null){
			Iterator<Map.Entry<String, Object>> it = request.getTargetingParams().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> pair = it.next();
				String key = pair.getKey();
				Object value = pair.getValue();
				Parameters.put(key,value.toString());
			}
		}

		// Null getters become "", which lets equals and hashCode call methods on every field and
		// makes AddAttributesToTrackEvent skip that field.
		AdNetwork = (request.getAdNetwork() == null ? "" : request.getAdNetwork());
		InvId = (request.getInvId() == null ? "" : request.getInvId());
		DeviceId = (request.getDeviceId() == null ? "" : request.getDeviceId());
		AdUnitId = (request.getAdUnitId() == null ? "" : request.getAdUnitId());
		AdLocation = (request.getAdLocation() == null ? "" : request.getAdLocation());
		Size = (request.getSize() == null ? "" : request.getSize());
		ShowAt = (request.getShowAt() == null ? "" : request.getShowAt());
		Frequency = (request.getFrequency() == null ? "" : request.getFrequency());
		AdTag = (request.getAdTag() == null ? "" : request.getAdTag());

		// Article keys are written after the targeting parameters and overwrite any keys with the
		// same name.
		if(article != null) {
			Parameters.put(EventConstants.ATTR_ITEM_ID, article.getArticleId());
			Parameters.put(EventConstants.ATTR_ARTICLE_TITLE, article.getArticleTitle());
			Parameters.put(EventConstants.ATTR_AUTHOR_NAME, article.getAuthorName());
			Parameters.put(EventConstants.ATTR_URL, article.getUrl());
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj==this)
			return true;
		if(!(obj instanceof  AppMonetizationEvent))
			return false;
		AppMonetizationEvent eventToCompare=(AppMonetizationEvent)obj;
		return InvId.equals(eventToCompare.InvId) &&
				AdNetwork.equals(eventToCompare.AdNetwork) &&
				DeviceId.equals(eventToCompare.DeviceId) &&
				AdUnitId.equals(eventToCompare.AdUnitId) &&
				AdLocation.equals(eventToCompare.AdLocation) &&
				Size.equals(eventToCompare.Size) &&
				ShowAt.equals(eventToCompare.ShowAt) &&
				Frequency.equals(eventToCompare.Frequency) &&
				AdTag.equals(eventToCompare.AdTag);
	}

	@Override
	public int hashCode()
	{
		// XOR of the same nine hashes that equals compares, so equal events get equal hash codes.
		return AdNetwork.hashCode() ^
				InvId.hashCode() ^
				DeviceId.hashCode() ^
				AdUnitId.hashCode() ^
				AdLocation.hashCode() ^
				Size.hashCode() ^
				ShowAt.hashCode() ^
				Frequency.hashCode() ^
				AdTag.hashCode();
	}
}
