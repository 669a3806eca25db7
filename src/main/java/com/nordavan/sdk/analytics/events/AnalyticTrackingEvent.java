/*
 * Holds an event name and a string attribute map, which Jackson serializes under the keys Name and
 * Attributes. The nested Builder collects attributes in its own map and sets the name; build
 * checks the name and then attaches the map. Helper methods add fixed sets of article, social or
 * ad-request keys. Attributes go into a HashMap, so a later put with the same key replaces an
 * earlier one.
 */
package com.nordavan.sdk.analytics.events;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nordavan.sdk.analytics.common.AppSocialNetworks;
import com.nordavan.sdk.core.interfaces.IAdRequest;
import com.nordavan.sdk.core.interfaces.IArticle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnalyticTrackingEvent implements java.lang.Cloneable {
	@JsonProperty("Name")
	public String Name;

	@JsonProperty("Attributes")
	public Map<String, String> Attributes;

	public AnalyticTrackingEvent(){
		Attributes = new HashMap<String, String>();
	}

	public AnalyticTrackingEvent(String name) {
		Name = name;
		Attributes = new HashMap<String, String>();
	}

	/**
	 * The given map is assigned as is, so later changes to it show up in the event.
	 */
	public AnalyticTrackingEvent(String name, Map<String, String> attributes) {
		Name = name;
		Attributes = attributes;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same Attributes map with the
	 * original.
	 */
	@Override
	public AnalyticTrackingEvent clone() throws CloneNotSupportedException {
		return (AnalyticTrackingEvent) super.clone();
	}

	@Override
	public String toString() {
		// Each entry adds "[key, value] " in HashMap order; for Name AdClicked and Url=x the
		// result is "[Name=AdClicked, Attributes=[Url, x] ]".
		String attributes = "";
		Iterator<Map.Entry<String, String>> it = Attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pair = it.next();
			attributes += String.format("[%s, %s] ", pair.getKey(), pair.getValue());
		}

		return String.format("[Name=%s, Attributes=%s]", Name, attributes);
	}

	public static class Builder {
		/**
		 * Created once per builder, so build returns the same instance on each call.
		 */
		private AnalyticTrackingEvent mEvent = new AnalyticTrackingEvent();
		private HashMap<String, String> mAttributes;

		public Builder() {
		}

		public Builder attribute(String key, String val) {
			// Created lazily; if no attribute is ever added, build keeps the event's own empty
			// map.
			if(mAttributes == null) {
				mAttributes = new HashMap<String, String>();
			}
			mAttributes.put(key, val);
			return this;
		}

		public Builder name(String name) {
			mEvent.Name = name;
			return this;
		}

		/**
		 * Category is set to Social here and to Engagement in addEngagementAttributes, so calling
		 * both keeps whichever ran last.
		 */
		public Builder addSocialAttributes(IArticle article, AppSocialNetworks network) {
			return attribute(EventConstants.ATTR_CATEGORY, EventConstants.CATEGORY_SOCIAL)
					.attribute(EventConstants.ATTR_ITEM_ID, article.getArticleId())
					.attribute(EventConstants.ATTR_NETWORK, String.valueOf(network))
					.attribute(EventConstants.ATTR_ARTICLE_TITLE, article.getArticleTitle())
					.attribute(EventConstants.ATTR_AUTHOR_NAME, article.getAuthorName())
					.attribute(EventConstants.ATTR_URL, article.getUrl())
					.attribute(EventConstants.ATTR_CHANNEL_NAME, article.getChannelName());
		}

		/**
		 * Flags and position are stored as their String.valueOf text; the article's getters are
		 * called directly, so article must be non-null.
		 */
		public Builder addEngagementAttributes(IArticle article) {
			return attribute(EventConstants.ATTR_CATEGORY, EventConstants.CATEGORY_ENGAGEMENT)
					.attribute(EventConstants.ATTR_CHANNEL_ID, article.getChannelId())
					.attribute(EventConstants.ATTR_IS_PREMIUM, String.valueOf(article.getIsPremium()))
					.attribute(EventConstants.ATTR_IS_BOOKMARKED, String.valueOf(article.getIsBookmarked()))
					.attribute(EventConstants.ATTR_IS_FROM_BOOKMARKED_SECTION, String.valueOf(article.getIsFromBookmarkedSection()))
					.attribute(EventConstants.ATTR_IS_BREAKING_NEWS, String.valueOf(article.getIsBreakingNews()))
					.attribute(EventConstants.ATTR_ARTICLE_TITLE, article.getArticleTitle())
					.attribute(EventConstants.ATTR_AUTHOR_NAME, article.getAuthorName())
					.attribute(EventConstants.ATTR_CHANNEL_NAME, article.getChannelName())
					.attribute(EventConstants.ATTR_URL, article.getUrl())
					.attribute(EventConstants.ATTR_ITEM_ID, article.getArticleId())
					.attribute(EventConstants.ATTR_POSITION, String.valueOf(article.getPosition()));
		}

		/**
		 * adRequest is required and article is optional. Getter results are stored as returned, so a
		 * null getter gives a null value. Article keys are added after the ad keys.
		 */
		public Builder addAdRequestAttributes(IAdRequest adRequest, IArticle article) {
			attribute(EventConstants.ATTR_AD_NETWORK, adRequest.getAdNetwork())
					.attribute(EventConstants.ATTR_AD_INV_ID, adRequest.getInvId())
					.attribute(EventConstants.ATTR_DEVICE_ID, adRequest.getDeviceId())
					.attribute(EventConstants.ATTR_AD_UNIT_ID, adRequest.getAdUnitId())
					.attribute(EventConstants.ATTR_AD_LOCATION, adRequest.getAdLocation())
					.attribute(EventConstants.ATTR_AD_SIZE, adRequest.getSize())
					.attribute(EventConstants.ATTR_AD_SHOW_AT, adRequest.getShowAt())
					.attribute(EventConstants.ATTR_AD_FREQUENCY, adRequest.getFrequency())
					.attribute(EventConstants.ATTR_AD_TAG, adRequest.getAdTag());

			if(article != null) {
				attribute(EventConstants.ATTR_ITEM_ID, article.getArticleId())
						.attribute(EventConstants.ATTR_ARTICLE_TITLE, article.getArticleTitle())
						.attribute(EventConstants.ATTR_AUTHOR_NAME, article.getAuthorName())
						.attribute(EventConstants.ATTR_URL, article.getUrl());
			}

			return this;
		}

		public AnalyticTrackingEvent build() {
			// Blank means null, empty or whitespace only, per StringUtils.isBlank; such a name
			// throws before the map is attached.
			if(StringUtils.isBlank(mEvent.Name)) {
				throw new IllegalArgumentException("Event name is empty");
			}
			if(mAttributes != null) {
				mEvent.Attributes = mAttributes;
			}
			return mEvent;
		}
	}
}
