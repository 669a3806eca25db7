/*
 * Passes interstitial adapter events from Java to a managed adapter listener. Loading the class
 * registers five native callbacks and the managed type name, and creating an instance of this
 * exact class activates the managed peer. Each interface method relays to a private native method;
 * the shown event carries a boolean and the failure event carries an error code. A reference list
 * keeps Java objects alive for the managed peer until it is cleared.
 */
package mono.com.mopub.mobileads;

public class CustomEventInterstitialAdapter_CustomEventInterstitialAdapterListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.CustomEventInterstitialAdapter.CustomEventInterstitialAdapterListener
{
	static final String __md_methods;
	// Registers the native callbacks with the managed implementor type
	static {
		// In "n_onCustomEventInterstitialShown:(Z)V", Z marks one boolean parameter and V a void
		// result, and the handler name ends in _Z to match.
		__md_methods = 
			"n_onCustomEventInterstitialClicked:()V:GetOnCustomEventInterstitialClickedHandler:Com.Mopub.Mobileads.CustomEventInterstitialAdapter/ICustomEventInterstitialAdapterListenerInvoker, Mopub.Droid\n" +
			"n_onCustomEventInterstitialDismissed:()V:GetOnCustomEventInterstitialDismissedHandler:Com.Mopub.Mobileads.CustomEventInterstitialAdapter/ICustomEventInterstitialAdapterListenerInvoker, Mopub.Droid\n" +
			"n_onCustomEventInterstitialFailed:(Lcom/mopub/mobileads/MoPubErrorCode;)V:GetOnCustomEventInterstitialFailed_Lcom_mopub_mobileads_MoPubErrorCode_Handler:Com.Mopub.Mobileads.CustomEventInterstitialAdapter/ICustomEventInterstitialAdapterListenerInvoker, Mopub.Droid\n" +
			"n_onCustomEventInterstitialLoaded:()V:GetOnCustomEventInterstitialLoadedHandler:Com.Mopub.Mobileads.CustomEventInterstitialAdapter/ICustomEventInterstitialAdapterListenerInvoker, Mopub.Droid\n" +
			"n_onCustomEventInterstitialShown:(Z)V:GetOnCustomEventInterstitialShown_ZHandler:Com.Mopub.Mobileads.CustomEventInterstitialAdapter/ICustomEventInterstitialAdapterListenerInvoker, Mopub.Droid\n" +
			"";
		// Binds the class to the managed implementor so that calls to the native methods below are
		// dispatched to the listed handlers.
		mono.android.Runtime.register ("Com.Mopub.Mobileads.CustomEventInterstitialAdapter+ICustomEventInterstitialAdapterListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", CustomEventInterstitialAdapter_CustomEventInterstitialAdapterListenerImplementor.class, __md_methods);
	}

	public CustomEventInterstitialAdapter_CustomEventInterstitialAdapterListenerImplementor ()
		throws java.lang.Throwable
	{
		// Activation is limited to instances whose runtime class is exactly this one.
		if (getClass () == CustomEventInterstitialAdapter_CustomEventInterstitialAdapterListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.CustomEventInterstitialAdapter+ICustomEventInterstitialAdapterListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onCustomEventInterstitialClicked ()
	{
		n_onCustomEventInterstitialClicked ();
	}

	private native void n_onCustomEventInterstitialClicked ();


	public void onCustomEventInterstitialDismissed ()
	{
		n_onCustomEventInterstitialDismissed ();
	}

	private native void n_onCustomEventInterstitialDismissed ();


	public void onCustomEventInterstitialFailed (com.mopub.mobileads.MoPubErrorCode p0)
	{
		n_onCustomEventInterstitialFailed (p0);
	}

	private native void n_onCustomEventInterstitialFailed (com.mopub.mobileads.MoPubErrorCode p0);


	public void onCustomEventInterstitialLoaded ()
	{
		n_onCustomEventInterstitialLoaded ();
	}

	private native void n_onCustomEventInterstitialLoaded ();


	public void onCustomEventInterstitialShown (boolean p0)
	{
		// The boolean is forwarded without interpretation.
		n_onCustomEventInterstitialShown (p0);
	}

	private native void n_onCustomEventInterstitialShown (boolean p0);

	java.util.ArrayList refList;
	/**
	 * The object is added even if it is already present, so the same object may appear more than
	 * once.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, so later additions reuse it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
