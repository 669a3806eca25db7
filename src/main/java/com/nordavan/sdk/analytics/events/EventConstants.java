/*
 * Central table of event names, attribute keys, ad counter names, categories and a start mode
 * shared by the event classes. Values are case-sensitive map keys, so changing one changes what
 * tracking events carry. Several attribute keys equal public field names of the event classes,
 * which keeps reflected fields and builder attributes under the same keys.
 */
package com.nordavan.sdk.analytics.events;

public final class EventConstants {

	/** Events **/
	public static final String EVENT_NAME_PAGE_VIEW						= "PageView";
	/**
	 * Event name strings become AnalyticTrackingEvent.Name; build rejects blank names, and none of
	 * these is blank.
	 */
	public static final String EVENT_NAME_SESSION_START					= "AppOpen";
	public static final String EVENT_NAME_SESSION_CLOSE					= "AppClosed";
	public static final String EVENT_NAME_ARTICLE_READ					= "ArticleRead";
	public static final String EVENT_NAME_ARTICLE_SHARED				= "ArticleShared";
	public static final String EVENT_NAME_ARTICLE_BOOKMARK				= "ArticleBookmark";
	public static final String EVENT_NAME_ARTICLE_LIKED					= "ArticleLiked";
	public static final String EVENT_NAME_AD_CLICKED					= "AdClicked";
	/**
	 * AdAggregatedEvent passes this as its own name.
	 */
	public static final String EVENT_NAME_AD_AGGREGATED					= "AdAggregatedEvent";
	public static final String EVENT_NAME_COMMENTS_OPENED				= "CommentsOpened";
	public static final String EVENT_NAME_VIDEO_STARTED					= "VideoStarted";
	public static final String EVENT_NAME_VIDEO_AD_STARTED				= "VideoAdStarted";
	public static final String EVENT_NAME_SYNDICATION_LINK_CLICK		= "SyndicationLinkClicked";
	public static final String EVENT_NAME_APP_CRASH						= "AppCrash";
	public static final String EVENT_NAME_CHANNEL_CHANGED				= "ChannelChanged";
	public static final String EVENT_NAME_CHANNEL_CHOSEN				= "ChannelChosen";

	/**
	 * Holds the same string as EVENT_NAME_AD_AGGREGATED, so either constant matches the same
	 * event.
	 */
	public static final String EVENT_NAME_AD_AGGREGETAD					= "AdAggregatedEvent";

	/** Attributes **/
	public static final String ATTR_SESSION_ID							= "SessionId";
	/**
	 * Equals the AppEvent field name Category, so reflection and the builder's category attribute
	 * share one key.
	 */
	public static final String ATTR_CATEGORY							= "Category";
	public static final String ATTR_NETWORK								= "Network";
	public static final String ATTR_ITEM_ID								= "ItemId";

	public static final String ATTR_ARTICLE_TITLE						= "ArticleTitle";
	public static final String ATTR_AUTHOR_NAME							= "AuthorName";
	public static final String ATTR_CHANNEL_NAME						= "ChannelName";
	public static final String ATTR_CHANNEL_ID							= "ChannelId";
	public static final String ATTR_URL									= "Url";

	public static final String ATTR_VIDEO_URL							= "VideoUrl";

	public static final String ATTR_ENGAGE_TIME							= "EngageTime";

	public static final String ATTR_IS_SHARED							= "IsShared";
	public static final String ATTR_IS_FROM_BOOKMARKED_SECTION			= "IsFromBookmarkedSection";
	public static final String ATTR_IS_BOOKMARKED						= "IsBookmarked";
	public static final String ATTR_IS_PREMIUM							= "IsPremium";
	public static final String ATTR_IS_BREAKING_NEWS					= "IsBreakingNews";

	public static final String ATTR_START_MODE							= "StartMode";

	public static final String ATTR_SESSION_STARTED						= "SessionStarted";
	public static final String ATTR_SESSION_ELLAPSED					= "SessionEllapsed";

	public static final String ATTR_SCREEN_NAME							= "ScreenName";
	/**
	 * Lowercase unlike its neighbours; keys are compared exactly, so "Source" would be a different
	 * key.
	 */
	public static final String ATTR_SOURCE								= "source";

	public static final String ATTR_SDK_VERSION							= "SdkVersion";

	public static final String ATTR_CHANNEL_STATE						= "ChannelState";

	public static final String ATTR_CRASH_ORIGIN						= "CrashOrigin";
	public static final String ATTR_VERSION								= "Version";
	public static final String ATTR_LABEL								= "Label";
	public static final String ATTR_EVENT_SEND_TIME						= "EventSendTime";
	public static final String ATTR_SUB_SECTION_PATH					= "SubSectionsPath";
	public static final String ATTR_IS_FROM_TICKER						= "IsFromTicker";
	public static final String ATTR_POSITION							= "Position";

	/**
	 * Each ad key below matches a public field name in AppMonetizationEvent and AdAggregatedEvent,
	 * e.g. "InvId", so reflected fields and builder attributes land under identical keys.
	 */
	public static final String ATTR_AD_NETWORK							= "AdNetwork";
	public static final String ATTR_AD_INV_ID							= "InvId";
	public static final String ATTR_DEVICE_ID							= "DeviceId";
	public static final String ATTR_AD_UNIT_ID							= "AdUnitId";
	public static final String ATTR_AD_LOCATION							= "AdLocation";
	public static final String ATTR_AD_SIZE								= "Size";
	public static final String ATTR_AD_SHOW_AT							= "ShowAt";
	public static final String ATTR_AD_FREQUENCY						= "Frequency";
	public static final String ATTR_AD_TAG								= "AdTag";

	// Ad aggregation
	public static final String ATTR_AD_FAILED							= "AdFailed";
	/**
	 * The ad aggregation names, AdFailed through AdTimeout, seed AppMonetizationEventCounters and
	 * become parameter keys of AdAggregatedEvent that hold counts as text.
	 */
	public static final String ATTR_AD_FILLED							= "AdFilled";
	public static final String ATTR_AD_REQUESTED						= "AdRequested";
	public static final String ATTR_AD_TIMEOUT							= "AdTimeout";

	// Crash Origins
	public static final String CRASH_ORIGIN_NATIVE_ANDROID						= "NativeAndroidCrash";

	// Categories
	public static final String CATEGORY_ENGAGEMENT		= "Engagement";
	/**
	 * Category values are stored under ATTR_CATEGORY, either by the builder helpers or through the
	 * AppEvent Category field.
	 */
	public static final String CATEGORY_MONETIZATION	= "Monetization";
	public static final String CATEGORY_SOCIAL			= "Social";
	public static final String CATEGORY_SYSTEM			= "System";
	/**
	 * These two values are lowercase, unlike the other categories.
	 */
	public static final String CATEGORY_SCREEN			= "screen";
	public static final String CATEGORY_BROWSER			= "browser";

	//Start Modes
	public static final String START_MODE_COLD			= "ColdStart";
}
