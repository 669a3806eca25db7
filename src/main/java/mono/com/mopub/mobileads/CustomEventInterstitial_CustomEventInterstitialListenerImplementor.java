/*
 * Routes interstitial events from the Java ad SDK into a managed interstitial listener. The six
 * native methods are registered once, when the class initializes, and an instance of exactly this
 * class then activates its managed peer. The click, dismiss, load, show and leave callbacks take
 * no arguments, and only the failure callback carries an error code; all of them forward directly
 * to native methods. Referenced Java objects are pinned in a list until it is cleared.
 */
package mono.com.mopub.mobileads;

public class CustomEventInterstitial_CustomEventInterstitialListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener
{
	static final String __md_methods;
	// Registers the native callbacks with the managed implementor type
	static {
		// Every entry ends with the same managed invoker type, so all six handlers are resolved
		// from that one type. Only the failure entry has a non-empty parameter list.
		__md_methods = 
			"n_onInterstitialClicked:()V:GetOnInterstitialClickedHandler:Com.Mopub.Mobileads.CustomEventInterstitial/ICustomEventInterstitialListenerInvoker, Mopub.Droid\n" +
			"n_onInterstitialDismissed:()V:GetOnInterstitialDismissedHandler:Com.Mopub.Mobileads.CustomEventInterstitial/ICustomEventInterstitialListenerInvoker, Mopub.Droid\n" +
			"n_onInterstitialFailed:(Lcom/mopub/mobileads/MoPubErrorCode;)V:GetOnInterstitialFailed_Lcom_mopub_mobileads_MoPubErrorCode_Handler:Com.Mopub.Mobileads.CustomEventInterstitial/ICustomEventInterstitialListenerInvoker, Mopub.Droid\n" +
			"n_onInterstitialLoaded:()V:GetOnInterstitialLoadedHandler:Com.Mopub.Mobileads.CustomEventInterstitial/ICustomEventInterstitialListenerInvoker, Mopub.Droid\n" +
			"n_onInterstitialShown:()V:GetOnInterstitialShownHandler:Com.Mopub.Mobileads.CustomEventInterstitial/ICustomEventInterstitialListenerInvoker, Mopub.Droid\n" +
			"n_onLeaveApplication:()V:GetOnLeaveApplicationHandler:Com.Mopub.Mobileads.CustomEventInterstitial/ICustomEventInterstitialListenerInvoker, Mopub.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Mopub.Mobileads.CustomEventInterstitial+ICustomEventInterstitialListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", CustomEventInterstitial_CustomEventInterstitialListenerImplementor.class, __md_methods);
	}

	public CustomEventInterstitial_CustomEventInterstitialListenerImplementor ()
		throws java.lang.Throwable
	{
		// The class check keeps a subclass instance from activating this managed type.
		if (getClass () == CustomEventInterstitial_CustomEventInterstitialListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.CustomEventInterstitial+ICustomEventInterstitialListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onInterstitialClicked ()
	{
		n_onInterstitialClicked ();
	}

	private native void n_onInterstitialClicked ();


	public void onInterstitialDismissed ()
	{
		n_onInterstitialDismissed ();
	}

	private native void n_onInterstitialDismissed ();


	public void onInterstitialFailed (com.mopub.mobileads.MoPubErrorCode p0)
	{
		// A null error code is passed through as-is.
		n_onInterstitialFailed (p0);
	}

	private native void n_onInterstitialFailed (com.mopub.mobileads.MoPubErrorCode p0);


	public void onInterstitialLoaded ()
	{
		n_onInterstitialLoaded ();
	}

	private native void n_onInterstitialLoaded ();


	public void onInterstitialShown ()
	{
		n_onInterstitialShown ();
	}

	private native void n_onInterstitialShown ();


	public void onLeaveApplication ()
	{
		n_onLeaveApplication ();
	}

	private native void n_onLeaveApplication ();

	java.util.ArrayList refList;
	/**
	 * The list is created lazily, so an instance that never pins anything allocates none.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing drops every pinned reference at once, while the list object itself is kept for
	 * reuse.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
