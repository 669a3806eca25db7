/*
 * Holds a flat set of account settings that Jackson reads from JSON. The String fields hold keys,
 * names, URLs and zone values, and the Boolean fields hold on/off switches. Each field's JSON key
 * comes from its @JsonProperty annotation, not from the Java field or accessor name, so some keys
 * land in fields whose names do not resemble them. All fields except the two Rumble ones have a
 * getter and setter that store and return the value unchanged, so an absent key reads back as
 * null. The two Rumble fields have no setters, and their getters replace null with a fixed
 * default.
 */
package com.nordavan.sdk.core.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A new instance has every field null. Deserialization fills only the keys present in the payload,
 * so a partial payload leaves the remaining keys and switches null rather than giving them a
 * default.
 */
public class AccountInfoManagementData {

	/**
	 * Each annotation string is the exact payload key for its field. Renaming the Java field or
	 * its accessors leaves binding unchanged, while editing the annotation string changes which
	 * payload key is read.
	 */
	@JsonProperty("Disqus_ForumNameNew")
	private String disqus_forumnamenew;
	@JsonProperty("Disqus_PublicKey")
	private String disqus_publickey;
	@JsonProperty("Disqus_SecretKey")
	private String disqus_secretkey;
	@JsonProperty("Facebook_Key")
	private String facebook_key;
	@JsonProperty("Facebook_SecretKey")
	private String facebook_secretkey;
	@JsonProperty("Facebook_DisplayName")
	private String facebook_displayname;
	@JsonProperty("Facebook_CallbackUrl")
	private String facebook_callbackurl;
	@JsonProperty("Twitter_Key")
	private String twitter_key;
	@JsonProperty("Twitter_SecretKey")
	private String twitter_secretkey;
	@JsonProperty("Twitter_CallbackUrl")
	private String twitter_callbackurl;
	@JsonProperty("GoogleAnalytics_Key")
	private String googleanalytics_key;
	@JsonProperty("GoogleAnalyticsWeb_Key")
	private String googleanalyticsweb_key;
	@JsonProperty("Disqus_RedirectURL")
	private String disqus_redirecturl;
	@JsonProperty("Localytics_Key")
	private String localytics_key;
	@JsonProperty("AdColony_Key")
	private String adcolony_key;
	@JsonProperty("CrashReportingService_Key")
	private String crashreportingservice_key;
	@JsonProperty("CrashReportingService_Name")
	private String crashreportingservice_name;
	@JsonProperty("Kontagent_Key")
	private String kontagent_key;
	@JsonProperty("Livefyre_Domain")
	private String livefyre_domain;
	@JsonProperty("Livefyre_SecretKey")
	private String livefyre_secretkey;
	@JsonProperty("PlacerKey")
	private String placerkey;
	/**
	 * These three strings and the "EvtaRiaOn" switch below bind to keys that share no text with
	 * their field or accessor names. To trace a value from the payload, search for the annotation
	 * key, not the field name.
	 */
	@JsonProperty("EvtaRiaAndroid")
	private String personagraphandroid;
	@JsonProperty("EvtaRiaIos")
	private String personagraphios;
	@JsonProperty("EvtaRiaWeb")
	private String personagraphweb;
	@JsonProperty("androidGoogleProjectNum")
	private String androidgoogleprojectnum;
	@JsonProperty("ITunesUrl")
	private String itunesurl;
	@JsonProperty("GooglePlayUrl")
	private String googleplayurl;
	@JsonProperty("paywallPlusZone_Web")
	private String paywallpluszone_web;
	@JsonProperty("paywallPlusZone_Android")
	private String paywallpluszone_android;
	@JsonProperty("paywallPlusZone_IOS")
	private String paywallpluszone_ios;
	@JsonProperty("Groupon")
	private String groupon;
	@JsonProperty("LivingSocial")
	private String livingsocial;
	/**
	 * The capitalised field names here, at WebAppSmartBannerOn and at the Rumble fields do not
	 * affect binding, because the annotation supplies the key. Their accessors still use get or
	 * set followed by the name.
	 */
	@JsonProperty("ComscoreCustomerId")
	private String ComscoreCustomerId;
	@JsonProperty("ComscoreSecretKey")
	private String ComscoreSecretKey;
	@JsonProperty("OoyalaPublisherCode")
	private String ooyalapublishercode;
	/**
	 * Switches are boxed Boolean, so a missing key or an explicit JSON null stays null rather than
	 * false. Code such as if (data.getTwitteron()) unboxes that null and throws
	 * NullPointerException, while Boolean.TRUE.equals(data.getTwitteron()) treats it as off.
	 */
	@JsonProperty("livefyreON")
	private Boolean livefyreon;
	@JsonProperty("ComScoreON")
	private Boolean comscoreon;
	@JsonProperty("AdColonyON")
	private Boolean adcolonyon;
	@JsonProperty("LocalyticsON")
	private Boolean localyticson;
	@JsonProperty("FacebookON")
	private Boolean facebookon;
	@JsonProperty("TwitterON")
	private Boolean twitteron;
	@JsonProperty("disqusON")
	private Boolean disquson;
	@JsonProperty("gAnaliticsON")
	private Boolean ganaliticson;
	@JsonProperty("OmnitureON")
	private Boolean omnitureon;
	@JsonProperty("KontagentON")
	private Boolean kontagenton;
	@JsonProperty("CrashReportingServiceOn")
	private Boolean crashreportingserviceon;
	@JsonProperty("PlacerON")
	private Boolean placeron;
	@JsonProperty("EvtaRiaOn")
	private Boolean personagraphon;
	@JsonProperty("grouponON")
	private Boolean grouponon;
	@JsonProperty("livingSocialON")
	private Boolean livingsocialon;
	@JsonProperty("OOyalaON")
	private Boolean ooyalaon;
	@JsonProperty("pushAndroidOn")
	private Boolean pushandroidon;
	@JsonProperty("paywallPlusON")
	private Boolean paywallpluson;
	@JsonProperty("enableBookmarks")
	private Boolean enablebookmarks;
	@JsonProperty("EnableGreyOutReadArticles")
	private Boolean enablegreyoutreadarticles;
	@JsonProperty("WebAppSmartBannerOn")
	private Boolean WebAppSmartBannerOn;
	/**
	 * Has no setter, so only deserialization through the annotated field can fill it. Code holding
	 * an instance cannot change it afterwards.
	 */
	@JsonProperty("RumbleAnalyticOff")
	private Boolean RumbleAnalyticOff;
	/**
	 * Like the field above, it is filled only by deserialization. Its getter reports null as an
	 * empty string.
	 */
	@JsonProperty("RumbleAnalyticId")
	private String RumbleAnalyticId;
	@JsonProperty("XamarinInsightsKey")
	private String xamarininsightskey;
	/**
	 * Paired with the key string above, but the two are stored independently. Setting one leaves
	 * the other as it was.
	 */
	@JsonProperty("XamarinInsightsOn")
	private Boolean xamarininsightson;
	
	/**
	 * Passes the raw Boolean through unchanged. Unlike getRumbleAnalyticOff, a missing key reads
	 * back as null here.
	 */
	public void setXamarininsightson(Boolean xamarininsightson) {
		this.xamarininsightson = xamarininsightson;
	}
	public Boolean getXamarininsightson() {
		return this.xamarininsightson;
	}
	
	/**
	 * Returns null when the payload had no "WebAppSmartBannerOn" key, so callers must check for
	 * null before unboxing.
	 */
	public Boolean getWebAppSmartBannerOn() {
		return this.WebAppSmartBannerOn;
	}
	public void setWebAppSmartBannerOn(Boolean WebAppSmartBannerOn) {
		this.WebAppSmartBannerOn = WebAppSmartBannerOn;
	}
	
	// Only true counts as off.
	public Boolean getRumbleAnalyticOff() {
		// Returns TRUE or FALSE, never null. For example, {"RumbleAnalyticOff": true} gives TRUE,
		// and a payload without the key, or with it set to null or false, gives FALSE.
		return Boolean.TRUE.equals(this.RumbleAnalyticOff);
	}
	/**
	 * Never returns null. A payload without "RumbleAnalyticId", or with it set to null, yields "",
	 * while {"RumbleAnalyticId": "r1"} yields "r1". The field itself still holds null, so the
	 * empty-string default is seen only through this getter.
	 */
	public String getRumbleAnalyticId() {
		return (this.RumbleAnalyticId == null) ? "" : this.RumbleAnalyticId;
	}
   
   /**
    * For underscored fields, the accessor drops the underscore and capitalises the next part, so
    * disqus_publickey becomes setDisqusPublickey. The payload key remains "Disqus_PublicKey".
    */
   public void setDisqusPublickey(String disqus_publickey) {
        this.disqus_publickey = disqus_publickey;
    }
    public String getDisqusPublickey() {
        return this.disqus_publickey;
    }
    
   public void setCrashreportingserviceKey(String crashreportingservice_key) { 
        this.crashreportingservice_key = crashreportingservice_key;
    }
    public String getCrashreportingserviceKey() {
        return this.crashreportingservice_key;
    }
   /**
    * Null unless the payload carried "pushAndroidOn". No other field is consulted.
    */
   public void setPushandroidon(Boolean pushandroidon) { 
        this.pushandroidon = pushandroidon;
    }
    public Boolean getPushandroidon() {
        return this.pushandroidon;
    }
    public void setPlacerkey(String placerkey) { 
        this.placerkey = placerkey;
    }
    public String getPlacerkey() {
        return this.placerkey;
    }
    /**
     * Reads and writes the field bound to "EvtaRiaAndroid", whatever the accessor name suggests.
     */
    public void setPersonagraphandroid(String personagraphandroid) { 
        this.personagraphandroid = personagraphandroid;
    }
    public String getPersonagraphandroid() {
        return this.personagraphandroid;
    }
   /**
    * The web, iOS and Android zone strings are separate fields. Setting one changes neither the
    * others nor the "paywallPlusON" switch.
    */
   public void setPaywallpluszoneWeb(String paywallpluszone_web) { 
        this.paywallpluszone_web = paywallpluszone_web;
    }
    public String getPaywallpluszoneWeb() {
        return this.paywallpluszone_web;
    }
   public void setPaywallpluszoneIos(String paywallpluszone_ios) { 
        this.paywallpluszone_ios = paywallpluszone_ios;
    }
    public String getPaywallpluszoneIos() {
        return this.paywallpluszone_ios;
    }
    public void setLivefyreSecretkey(String livefyre_secretkey) { 
        this.livefyre_secretkey = livefyre_secretkey;
    }
    public String getLivefyreSecretkey() {
        return this.livefyre_secretkey;
    }
    /**
     * Stored apart from the twitter key, secret and callback strings. Reading this switch does not
     * check whether those strings are present.
     */
    public void setTwitteron(Boolean twitteron) { 
        this.twitteron = twitteron;
    }
    public Boolean getTwitteron() {
        return this.twitteron;
    }
    public void setKontagentKey(String kontagent_key) { 
        this.kontagent_key = kontagent_key;
    }
    public String getKontagentKey() {
        return this.kontagent_key;
    }
   /**
    * The key is stored as given, with no trimming or empty check. An empty JSON string stays empty
    * rather than becoming null.
    */
   public void setXamarininsightskey(String xamarininsightskey) { 
        this.xamarininsightskey = xamarininsightskey;
    }
    public String getXamarininsightskey() {
        return this.xamarininsightskey;
    }
   public void setDisquson(Boolean disquson) { 
        this.disquson = disquson;
    }
    public Boolean getDisquson() {
        return this.disquson;
    }
   /**
    * Nothing here links this switch to the zone strings. A caller that needs both must read each
    * one and combine them itself.
    */
   public void setPaywallpluson(Boolean paywallpluson) { 
        this.paywallpluson = paywallpluson;
    }
    public Boolean getPaywallpluson() {
        return this.paywallpluson;
    }
    public void setLocalyticsKey(String localytics_key) { 
        this.localytics_key = localytics_key;
    }
    public String getLocalyticsKey() {
        return this.localytics_key;
    }
   public void setAdcolonyKey(String adcolony_key) { 
        this.adcolony_key = adcolony_key;
    }
    public String getAdcolonyKey() {
        return this.adcolony_key;
    }
   /**
    * Independent of the ComscoreCustomerId and ComscoreSecretKey strings. Any can be null while
    * the others are set.
    */
   public void setComscoreon(Boolean comscoreon) { 
        this.comscoreon = comscoreon;
    }
    public Boolean getComscoreon() {
        return this.comscoreon;
    }
    public void setLivefyreon(Boolean livefyreon) { 
        this.livefyreon = livefyreon;
    }
    public Boolean getLivefyreon() {
        return this.livefyreon;
    }
   /**
    * Stored exactly as the payload's "ComscoreCustomerId" text, with no checks.
    */
   public void setComscoreCustomerId(String ComscoreCustomerId) { 
        this.ComscoreCustomerId = ComscoreCustomerId;
    }
    public String getComscoreCustomerId() {
        return this.ComscoreCustomerId;
    }
    public void setComscoreSecretKey(String ComscoreSecretKey) { 
        this.ComscoreSecretKey = ComscoreSecretKey;
    }
    public String getComscoreSecretKey() {
        return this.ComscoreSecretKey;
    }
    public void setOoyalapublishercode(String ooyalapublishercode) { 
        this.ooyalapublishercode = ooyalapublishercode;
    }
    public String getOoyalapublishercode() {
        return this.ooyalapublishercode;
    }
    /**
     * Held as a String, so no numeric parsing or range check happens in this class.
     */
    public void setAndroidgoogleprojectnum(String androidgoogleprojectnum) { 
        this.androidgoogleprojectnum = androidgoogleprojectnum;
    }
    public String getAndroidgoogleprojectnum() {
        return this.androidgoogleprojectnum;
    }
    /**
     * The "Groupon" string and the "grouponON" switch are separate fields. Setting this one leaves
     * the switch null unless it is set too.
     */
    public void setGroupon(String groupon) { 
        this.groupon = groupon;
    }
    public String getGroupon() {
        return this.groupon;
    }
    /**
     * Raw switch for the "PlacerON" key. It is null when the key is absent.
     */
    public void setPlaceron(Boolean placeron) { 
        this.placeron = placeron;
    }
    public Boolean getPlaceron() {
        return this.placeron;
    }
    public void setOoyalaon(Boolean ooyalaon) { 
        this.ooyalaon = ooyalaon;
    }
    public Boolean getOoyalaon() {
        return this.ooyalaon;
    }
    /**
     * Completes the three zone accessors. It reads only the field bound to
     * "paywallPlusZone_Android".
     */
    public void setPaywallpluszoneAndroid(String paywallpluszone_android) { 
        this.paywallpluszone_android = paywallpluszone_android;
    }
    public String getPaywallpluszoneAndroid() {
        return this.paywallpluszone_android;
    }
   /**
    * Bound to the "EvtaRiaOn" key, so this accessor pair controls the switch that goes with the
    * three strings bound to the other "EvtaRia" keys.
    */
   public void setPersonagraphon(Boolean personagraphon) { 
        this.personagraphon = personagraphon;
    }
    public Boolean getPersonagraphon() {
        return this.personagraphon;
    }
   public void setCrashreportingserviceon(Boolean crashreportingserviceon) { 
        this.crashreportingserviceon = crashreportingserviceon;
    }
    public Boolean getCrashreportingserviceon() {
        return this.crashreportingserviceon;
    }
   /**
    * Returns the URL text unchanged. This class does not validate or parse it.
    */
   public void setFacebookCallbackurl(String facebook_callbackurl) { 
        this.facebook_callbackurl = facebook_callbackurl;
    }
    public String getFacebookCallbackurl() {
        return this.facebook_callbackurl;
    }
    /**
     * Null, TRUE or FALSE, straight from the "FacebookON" key.
     */
    public void setFacebookon(Boolean facebookon) { 
        this.facebookon = facebookon;
    }
    public Boolean getFacebookon() {
        return this.facebookon;
    }
    public void setLivingsocial(String livingsocial) { 
        this.livingsocial = livingsocial;
    }
    public String getLivingsocial() {
        return this.livingsocial;
    }
    public void setGrouponon(Boolean grouponon) { 
        this.grouponon = grouponon;
    }
    public Boolean getGrouponon() {
        return this.grouponon;
    }
    public void setFacebookDisplayname(String facebook_displayname) { 
        this.facebook_displayname = facebook_displayname;
    }
    public String getFacebookDisplayname() {
        return this.facebook_displayname;
    }
   /**
    * Like the other switches, it yields null for a missing key, not false.
    */
   public void setLocalyticson(Boolean localyticson) { 
        this.localyticson = localyticson;
    }
    public Boolean getLocalyticson() {
        return this.localyticson;
    }
   /**
    * No default is applied. A payload without "EnableGreyOutReadArticles" leaves this null.
    */
   public void setEnablegreyoutreadarticles(Boolean enablegreyoutreadarticles) { 
        this.enablegreyoutreadarticles = enablegreyoutreadarticles;
    }
    public Boolean getEnablegreyoutreadarticles() {
        return this.enablegreyoutreadarticles;
    }
    public void setTwitterCallbackurl(String twitter_callbackurl) { 
        this.twitter_callbackurl = twitter_callbackurl;
    }
    public String getTwitterCallbackurl() {
        return this.twitter_callbackurl;
    }
    /**
     * Backs the "Disqus_ForumNameNew" key. Only this key is read for the forum name.
     */
    public void setDisqusForumnamenew(String disqus_forumnamenew) { 
        this.disqus_forumnamenew = disqus_forumnamenew;
    }
    public String getDisqusForumnamenew() {
        return this.disqus_forumnamenew;
    }
   public void setCrashreportingserviceName(String crashreportingservice_name) { 
        this.crashreportingservice_name = crashreportingservice_name;
    }
    public String getCrashreportingserviceName() {
        return this.crashreportingservice_name;
    }
   /**
    * Stores the "ITunesUrl" text unchanged, with no checks.
    */
   public void setItunesurl(String itunesurl) { 
        this.itunesurl = itunesurl;
    }
    public String getItunesurl() {
        return this.itunesurl;
    }
    public void setFacebookKey(String facebook_key) { 
        this.facebook_key = facebook_key;
    }
    public String getFacebookKey() {
        return this.facebook_key;
    }
    public void setDisqusRedirecturl(String disqus_redirecturl) { 
        this.disqus_redirecturl = disqus_redirecturl;
    }
    public String getDisqusRedirecturl() {
        return this.disqus_redirecturl;
    }
    /**
     * Stored independently of the "LivingSocial" string above. Setting one does not set the other.
     */
    public void setLivingsocialon(Boolean livingsocialon) { 
        this.livingsocialon = livingsocialon;
    }
    public Boolean getLivingsocialon() {
        return this.livingsocialon;
    }
   public void setTwitterSecretkey(String twitter_secretkey) { 
        this.twitter_secretkey = twitter_secretkey;
    }
    public String getTwitterSecretkey() {
        return this.twitter_secretkey;
    }
   /**
    * Reads and writes the field bound to "EvtaRiaWeb".
    */
   public void setPersonagraphweb(String personagraphweb) { 
        this.personagraphweb = personagraphweb;
    }
    public String getPersonagraphweb() {
        return this.personagraphweb;
    }
    /**
     * Null when the payload omits "enableBookmarks". Callers that must treat absence as off should
     * compare with Boolean.TRUE.
     */
    public void setEnablebookmarks(Boolean enablebookmarks) { 
        this.enablebookmarks = enablebookmarks;
    }
    public Boolean getEnablebookmarks() {
        return this.enablebookmarks;
    }
    /**
     * No string field in this class goes with this switch. It is read on its own.
     */
    public void setOmnitureon(Boolean omnitureon) { 
        this.omnitureon = omnitureon;
    }
    public Boolean getOmnitureon() {
        return this.omnitureon;
    }
    public void setLivefyreDomain(String livefyre_domain) { 
        this.livefyre_domain = livefyre_domain;
    }
    public String getLivefyreDomain() {
        return this.livefyre_domain;
    }
    public void setKontagenton(Boolean kontagenton) { 
        this.kontagenton = kontagenton;
    }
    public Boolean getKontagenton() {
        return this.kontagenton;
    }
   /**
    * The web key and the plain key below are two distinct fields bound to "GoogleAnalyticsWeb_Key"
    * and "GoogleAnalytics_Key". Neither falls back to the other when null.
    */
   public void setGoogleanalyticswebKey(String googleanalyticsweb_key) { 
        this.googleanalyticsweb_key = googleanalyticsweb_key;
    }
    public String getGoogleanalyticswebKey() {
        return this.googleanalyticsweb_key;
    }
   public void setGoogleanalyticsKey(String googleanalytics_key) { 
        this.googleanalytics_key = googleanalytics_key;
    }
    public String getGoogleanalyticsKey() {
        return this.googleanalytics_key;
    }
    public void setTwitterKey(String twitter_key) { 
        this.twitter_key = twitter_key;
    }
    public String getTwitterKey() {
        return this.twitter_key;
    }
    public void setDisqusSecretkey(String disqus_secretkey) { 
        this.disqus_secretkey = disqus_secretkey;
    }
    public String getDisqusSecretkey() {
        return this.disqus_secretkey;
    }
   /**
    * Bound to the exact key "gAnaliticsON". A payload that spells the key any other way leaves
    * this null.
    */
   public void setGanaliticson(Boolean ganaliticson) { 
        this.ganaliticson = ganaliticson;
    }
    public Boolean getGanaliticson() {
        return this.ganaliticson;
    }
    public void setGoogleplayurl(String googleplayurl) { 
        this.googleplayurl = googleplayurl;
    }
    public String getGoogleplayurl() {
        return this.googleplayurl;
    }
    public void setAdcolonyon(Boolean adcolonyon) { 
        this.adcolonyon = adcolonyon;
    }
    public Boolean getAdcolonyon() {
        return this.adcolonyon;
    }
    /**
     * Reads and writes the field bound to "EvtaRiaIos".
     */
    public void setPersonagraphios(String personagraphios) { 
        this.personagraphios = personagraphios;
    }
    public String getPersonagraphios() {
        return this.personagraphios;
    }
    /**
     * Like every string accessor except getRumbleAnalyticId, it returns the stored value
     * unchanged, including null.
     */
    public void setFacebookSecretkey(String facebook_secretkey) { 
        this.facebook_secretkey = facebook_secretkey;
    }
    public String getFacebookSecretkey() {
        return this.facebook_secretkey;
    }
}
