/*
 * Relays banner lifecycle events from the Java ad SDK to a managed banner listener. The static
 * initializer registers six native methods with the runtime, and the constructor activates the
 * managed peer. Each callback simply forwards its argument, if it has one, to the native method of
 * the same name. The reference list lets the managed side pin Java objects to this instance.
 */
package mono.com.mopub.mobileads;

public class CustomEventBanner_CustomEventBannerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener
{
	static final String __md_methods;
	// Registers the native callbacks with the managed implementor type
	static {
		// Four entries use "()V", meaning no arguments. The failure entry takes an error code and
		// the loaded entry takes an android.view.View, each encoded as an L...; type in the
		// signature.
		__md_methods = 
			"n_onBannerClicked:()V:GetOnBannerClickedHandler:Com.Mopub.Mobileads.CustomEventBanner/ICustomEventBannerListenerInvoker, Mopub.Droid\n" +
			"n_onBannerCollapsed:()V:GetOnBannerCollapsedHandler:Com.Mopub.Mobileads.CustomEventBanner/ICustomEventBannerListenerInvoker, Mopub.Droid\n" +
			"n_onBannerExpanded:()V:GetOnBannerExpandedHandler:Com.Mopub.Mobileads.CustomEventBanner/ICustomEventBannerListenerInvoker, Mopub.Droid\n" +
			"n_onBannerFailed:(Lcom/mopub/mobileads/MoPubErrorCode;)V:GetOnBannerFailed_Lcom_mopub_mobileads_MoPubErrorCode_Handler:Com.Mopub.Mobileads.CustomEventBanner/ICustomEventBannerListenerInvoker, Mopub.Droid\n" +
			"n_onBannerLoaded:(Landroid/view/View;)V:GetOnBannerLoaded_Landroid_view_View_Handler:Com.Mopub.Mobileads.CustomEventBanner/ICustomEventBannerListenerInvoker, Mopub.Droid\n" +
			"n_onLeaveApplication:()V:GetOnLeaveApplicationHandler:Com.Mopub.Mobileads.CustomEventBanner/ICustomEventBannerListenerInvoker, Mopub.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Mopub.Mobileads.CustomEventBanner+ICustomEventBannerListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", CustomEventBanner_CustomEventBannerListenerImplementor.class, __md_methods);
	}

	public CustomEventBanner_CustomEventBannerListenerImplementor ()
		throws java.lang.Throwable
	{
		// A subclass instance has a different runtime class and so is not activated here.
		if (getClass () == CustomEventBanner_CustomEventBannerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.CustomEventBanner+ICustomEventBannerListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onBannerClicked ()
	{
		n_onBannerClicked ();
	}

	private native void n_onBannerClicked ();


	public void onBannerCollapsed ()
	{
		n_onBannerCollapsed ();
	}

	private native void n_onBannerCollapsed ();


	public void onBannerExpanded ()
	{
		n_onBannerExpanded ();
	}

	private native void n_onBannerExpanded ();


	public void onBannerFailed (com.mopub.mobileads.MoPubErrorCode p0)
	{
		n_onBannerFailed (p0);
	}

	private native void n_onBannerFailed (com.mopub.mobileads.MoPubErrorCode p0);


	public void onBannerLoaded (android.view.View p0)
	{
		// The loaded view is passed on as-is, and this class keeps no reference to it.
		n_onBannerLoaded (p0);
	}

	private native void n_onBannerLoaded (android.view.View p0);


	public void onLeaveApplication ()
	{
		n_onLeaveApplication ();
	}

	private native void n_onLeaveApplication ();

	java.util.ArrayList refList;
	/**
	 * The list exists only after the first added reference, so clearing before any add does
	 * nothing.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
