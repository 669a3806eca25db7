/*
 * Builds named analytics tracking events for article, page, video, channel, link and ad actions,
 * hands each to AnalyticsService.sendEvent and returns the built event to the caller. Most methods
 * do one thing: build with AnalyticTrackingEvent.Builder, send, return. Ad events can instead be
 * aggregated. addAggregatedAdEvent counts them in a static map keyed by AppMonetizationEvent, and
 * sendAggregatedAdEvent later turns each map entry into one tracking event and empties the map, so
 * callers add first and flush later. The map is shared by every caller in the process.
 */
package com.nordavan.sdk.analytics.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nordavan.sdk.analytics.common.AppSocialNetworks;
import com.nordavan.sdk.analytics.events.AdAggregatedEvent;
import com.nordavan.sdk.analytics.events.AnalyticTrackingEvent;
import com.nordavan.sdk.analytics.events.AppMonetizationEvent;
import com.nordavan.sdk.analytics.events.AppMonetizationEventCounters;
import com.nordavan.sdk.core.common.RumbleEventBus;
import com.nordavan.sdk.core.interfaces.IAdRequest;
import com.nordavan.sdk.core.interfaces.IArticle;
import com.nordavan.sdk.core.messages.LogMessage;

import java.util.HashMap;
import java.util.Map;

public class ContentBI {

    /**
     * Pending aggregated ad counts, where keys that are equal under AppMonetizationEvent's
     * equals/hashCode share one counters object. CreateOrUpdateAdAggregatedEvent fills it, and it
     * is emptied only when sendAggregatedAdEvent flushes.
     */
    private static Map<AppMonetizationEvent , AppMonetizationEventCounters> mAppMonetizationEventMap = new HashMap<>();

    // Tracking of when an article is read
    public static AnalyticTrackingEvent sendArticleReadEvent(@NonNull IArticle article, long engagedTime) {
        // engagedTime is sent as its decimal string, so 4500 becomes "4500"; its unit is whatever
        // the caller passes.
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("ArticleRead")
                .addEngagementAttributes(article)
                .attribute("EngageTime", String.valueOf(engagedTime))
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking of when user bookmarks an article
    public static AnalyticTrackingEvent sendArticleBookmarkEvent(@NonNull IArticle article) {
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("ArticleBookmark")
                .addEngagementAttributes(article)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when an article is shared by the user
    public static AnalyticTrackingEvent sendArticleShareEvent(@NonNull IArticle article, @NonNull AppSocialNetworks network) {
        // The share, like and comments-opened events differ only in their name; all three take
        // their attributes from addSocialAttributes with the given network.
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("ArticleShared")
                .addSocialAttributes(article, network)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when an article is liked
    public static AnalyticTrackingEvent sendArticleLikeEvent(@NonNull IArticle article, @NonNull AppSocialNetworks network) {
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("ArticleLiked")
                .addSocialAttributes(article, network)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when comments are opened
    public static AnalyticTrackingEvent sendCommentsOpenedEvent(@NonNull IArticle article, @NonNull AppSocialNetworks network) {
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("CommentsOpened")
                .addSocialAttributes(article, network)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when a user view a page
    public static AnalyticTrackingEvent sendPageViewEvent(@NonNull String label) {

        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("PageView")
                .attribute("Label", label)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when a video starts
    public static AnalyticTrackingEvent sendVideoStartedEvent(@NonNull final String articleID, @NonNull final String videoUrl) {
        // Carries the same attributes as sendVideoADStartedEvent below; only the event name tells
        // a normal video start from an ad video start.
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("VideoStarted")
                .attribute("Category", "Engagement")
                .attribute("VideoUrl", videoUrl)
                .attribute("ItemId", articleID)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when an Ad video starts
    public static AnalyticTrackingEvent sendVideoADStartedEvent(@NonNull final String articleID, @NonNull final String videoUrl) {
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("VideoAdStarted")
                .attribute("Category", "Engagement")
                .attribute("VideoUrl", videoUrl)
                .attribute("ItemId", articleID)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when a channel is changed
    public static AnalyticTrackingEvent sendChannelChangedEvent(@NonNull final String itemID,
                                                                @Nullable final String channelState,
                                                                @Nullable final boolean isFromTicker,
                                                                @Nullable final String subSectionsPath) {

        // isFromTicker is a primitive, so String.valueOf turns it into "true" or "false", while
        // channelState and subSectionsPath may be null and go to the builder as they are.
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("ChannelChanged")
                .attribute("Category", "Engagement")
                .attribute("ItemId", itemID)
                .attribute("ChannelState", channelState)
                .attribute("IsFromTicker", String.valueOf(isFromTicker))
                .attribute("SubSectionsPath", subSectionsPath)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when a channel is chosen
    public static AnalyticTrackingEvent sendChannelChosenEvent(@NonNull final String itemID,
                                                               @Nullable final String channelState,
                                                               @Nullable final boolean isFromTicker,
                                                               @Nullable final String subSectionsPath) {

        // Same attribute set as sendChannelChangedEvent, differing only in the event name.
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("ChannelChosen")
                .attribute("Category", "Engagement")
                .attribute("ItemId", itemID)
                .attribute("ChannelState", channelState)
                .attribute("IsFromTicker", String.valueOf(isFromTicker))
                .attribute("SubSectionsPath", subSectionsPath)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for when the user clicks on a syndicated link
    public static AnalyticTrackingEvent sendSyndicationLinkClickEvent(@NonNull final String sourceURL,
                                                                      @Nullable final String sourceName) {
        // Attribute keys and the category are sent exactly as written here, including the
        // lowercase "browser" and "source".
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("SyndicationLinkClicked")
                .attribute("Category", "browser")
                .attribute("Url", sourceURL)
                .attribute("source", sourceName)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    // Tracking for ad clicks
    public static AnalyticTrackingEvent sendAdClickedEvent(@NonNull IAdRequest adRequest, @Nullable IArticle currentArticle) {

        // An ad click is sent at once rather than aggregated; currentArticle may be null and is
        // passed on to addAdRequestAttributes.
        AnalyticTrackingEvent event = new AnalyticTrackingEvent.Builder()
                .name("AdClicked")
                .attribute("Category", "Monetization")
                .addAdRequestAttributes(adRequest, currentArticle)
                .build();

        AnalyticsService.sendEvent(event);

        return event;
    }

    /**
     * Records one ad event for a later batch send and sends nothing itself. A null ad unit id only
     * posts an error log message and drops the event. Otherwise a key is built from the name,
     * request and article, and the event is counted only when
     * AppMonetizationEventCounters.isAggregatedEventName accepts the name; any other name is
     * dropped without a log.
     */
    public static void addAggregatedAdEvent(@NonNull final String eventName,@NonNull final IAdRequest adRequest, @Nullable final IArticle currentArticle){

        final String adUnitID = adRequest.getAdUnitId();
        if ( adUnitID == null) {
            RumbleEventBus.postEvent(new LogMessage("adUnit is null, event " + eventName, LogMessage.LogType.enError));
        }
        else {
            AppMonetizationEvent monetizationEvent = CreateMonetizationEvent(eventName, adRequest, currentArticle);
            if (AppMonetizationEventCounters.isAggregatedEventName(eventName)) // check if this is one of the aggregated events
            {
                CreateOrUpdateAdAggregatedEvent(monetizationEvent, eventName); // aggregate the event
            }

        }

    }

    /**
     * Flushes the aggregation map: for each distinct key, AdAggregatedEvent builds one tracking
     * event from the key and its counters, and that event is sent through AnalyticsService. The
     * return value is only the last event sent, and HashMap iteration order is unspecified. When
     * the map is empty, the method returns null after posting a warning. Example: three adds with
     * equal keys plus one add with a different key give two entries, so two events are sent, and a
     * second call right after returns null.
     */
    @Nullable
    public static AnalyticTrackingEvent sendAggregatedAdEvent() {

        AnalyticTrackingEvent event = null;
        AppMonetizationEvent key;
        AppMonetizationEventCounters value;

        if ( mAppMonetizationEventMap.size() == 0 ) {
            RumbleEventBus.postEvent(new LogMessage("No ad aggregated events were logged, first call  'addAggregatedAdEvent()' then call this method", LogMessage.LogType.enWarning));
        }else {

            for(Map.Entry<AppMonetizationEvent, AppMonetizationEventCounters> entry : mAppMonetizationEventMap.entrySet()){
                key   = entry.getKey();
                value = entry.getValue();

                AdAggregatedEvent adAggregatedEvent = new AdAggregatedEvent(key, value);
                event = adAggregatedEvent.CreateTrackEvent();
                AnalyticsService.sendEvent(event);
            }

            // Clearing after the loop rather than inside it avoids changing the map while its
            // entry set is being iterated, and it makes each count go out only once.
            mAppMonetizationEventMap.clear();

        }
        return event;
    }

    /**
     * Looks up the counters for this key, or stores a fresh AppMonetizationEventCounters if the
     * key is new, then increases the counter for eventName.
     */
    private static void CreateOrUpdateAdAggregatedEvent(AppMonetizationEvent monetizationEvent, String eventName){

        AppMonetizationEventCounters counters;
        if ( monetizationEvent == null ) {
            RumbleEventBus.postEvent(new LogMessage(String.format("AppMonetizationEvent is null, event name is %s", eventName), LogMessage.LogType.enError));
        }
        else {
            if (!mAppMonetizationEventMap.containsKey(monetizationEvent)) {
                // Add mapping
                counters = new AppMonetizationEventCounters();
                mAppMonetizationEventMap.put(monetizationEvent, counters);
            } else {
                counters = mAppMonetizationEventMap.get(monetizationEvent);
            }
            counters.increaseCounter(eventName);
        }

    }

    /**
     * Wraps the three inputs in a new key object; whether two calls aggregate together depends on
     * how AppMonetizationEvent compares them.
     */
    private static AppMonetizationEvent CreateMonetizationEvent(String eventName , IAdRequest adRequest, IArticle currentArticle ){

        return new AppMonetizationEvent(eventName, adRequest, currentArticle);
    }

}
