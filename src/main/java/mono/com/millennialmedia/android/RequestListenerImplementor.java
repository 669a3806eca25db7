/*
 * Forwards ad request and overlay events from the Java ad library to a managed listener. When the
 * class loads, a static block registers the six native callbacks against the managed implementor
 * type. The constructor then activates the managed peer for instances of exactly this class. Every
 * listener method is a thin relay that hands the ad object, and for failures the exception too, to
 * its native counterpart. Java objects that the managed side needs kept alive are held in a list
 * created on first use.
 */
package mono.com.millennialmedia.android;

public class RequestListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.millennialmedia.android.RequestListener
{
	static final String __md_methods;
	// Registers the native callbacks with the managed implementor type
	static {
		// Entries are split on newlines and their fields on colons. The failure entry's
		// "(Lcom/millennialmedia/android/MMAd;Lcom/millennialmedia/android/MMException;)V" shows
		// the JNI form for two object arguments and a void result, and it must match the native
		// declaration below.
		__md_methods = 
			"n_MMAdOverlayClosed:(Lcom/millennialmedia/android/MMAd;)V:GetMMAdOverlayClosed_Lcom_millennialmedia_android_MMAd_Handler:MillennialMedia.Android.IRequestListenerInvoker, MillennialMedia\n" +
			"n_MMAdOverlayLaunched:(Lcom/millennialmedia/android/MMAd;)V:GetMMAdOverlayLaunched_Lcom_millennialmedia_android_MMAd_Handler:MillennialMedia.Android.IRequestListenerInvoker, MillennialMedia\n" +
			"n_MMAdRequestIsCaching:(Lcom/millennialmedia/android/MMAd;)V:GetMMAdRequestIsCaching_Lcom_millennialmedia_android_MMAd_Handler:MillennialMedia.Android.IRequestListenerInvoker, MillennialMedia\n" +
			"n_onSingleTap:(Lcom/millennialmedia/android/MMAd;)V:GetOnSingleTap_Lcom_millennialmedia_android_MMAd_Handler:MillennialMedia.Android.IRequestListenerInvoker, MillennialMedia\n" +
			"n_requestCompleted:(Lcom/millennialmedia/android/MMAd;)V:GetRequestCompleted_Lcom_millennialmedia_android_MMAd_Handler:MillennialMedia.Android.IRequestListenerInvoker, MillennialMedia\n" +
			"n_requestFailed:(Lcom/millennialmedia/android/MMAd;Lcom/millennialmedia/android/MMException;)V:GetRequestFailed_Lcom_millennialmedia_android_MMAd_Lcom_millennialmedia_android_MMException_Handler:MillennialMedia.Android.IRequestListenerInvoker, MillennialMedia\n" +
			"";
		// Registration has to happen before any native method is called, and the static
		// initializer ensures this because it runs when the class is first initialized.
		mono.android.Runtime.register ("MillennialMedia.Android.IRequestListenerImplementor, MillennialMedia, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RequestListenerImplementor.class, __md_methods);
	}

	public RequestListenerImplementor ()
		throws java.lang.Throwable
	{
		// This step is skipped for subclasses, whose runtime class differs from this one.
		if (getClass () == RequestListenerImplementor.class)
			mono.android.TypeManager.Activate ("MillennialMedia.Android.IRequestListenerImplementor, MillennialMedia, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void MMAdOverlayClosed (com.millennialmedia.android.MMAd p0)
	{
		n_MMAdOverlayClosed (p0);
	}

	private native void n_MMAdOverlayClosed (com.millennialmedia.android.MMAd p0);


	public void MMAdOverlayLaunched (com.millennialmedia.android.MMAd p0)
	{
		n_MMAdOverlayLaunched (p0);
	}

	private native void n_MMAdOverlayLaunched (com.millennialmedia.android.MMAd p0);


	public void MMAdRequestIsCaching (com.millennialmedia.android.MMAd p0)
	{
		n_MMAdRequestIsCaching (p0);
	}

	private native void n_MMAdRequestIsCaching (com.millennialmedia.android.MMAd p0);


	public void onSingleTap (com.millennialmedia.android.MMAd p0)
	{
		n_onSingleTap (p0);
	}

	private native void n_onSingleTap (com.millennialmedia.android.MMAd p0);


	public void requestCompleted (com.millennialmedia.android.MMAd p0)
	{
		n_requestCompleted (p0);
	}

	private native void n_requestCompleted (com.millennialmedia.android.MMAd p0);


	public void requestFailed (com.millennialmedia.android.MMAd p0, com.millennialmedia.android.MMException p1)
	{
		// Both arguments reach the native side unchanged, including null.
		n_requestFailed (p0, p1);
	}

	private native void n_requestFailed (com.millennialmedia.android.MMAd p0, com.millennialmedia.android.MMException p1);

	java.util.ArrayList refList;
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
