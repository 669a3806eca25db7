/*
 * Delivers HTML web view ad events from Java to a managed listener through four registered native
 * methods. The static block registers them with the managed implementor when the class loads, and
 * the constructor activates the managed peer. Each listener method forwards its argument to the
 * matching native method.
 */
package mono.com.mopub.mobileads;

public class HtmlWebViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.HtmlWebViewListener
{
	static final String __md_methods;
	// Registers the native callbacks with the managed implementor type
	static {
		// The loaded entry takes a BaseHtmlWebView and the failed entry takes an error code. The
		// other two take none, as "()V" shows.
		__md_methods = 
			"n_onClicked:()V:GetOnClickedHandler:Com.Mopub.Mobileads.IHtmlWebViewListenerInvoker, Mopub.Droid\n" +
			"n_onCollapsed:()V:GetOnCollapsedHandler:Com.Mopub.Mobileads.IHtmlWebViewListenerInvoker, Mopub.Droid\n" +
			"n_onFailed:(Lcom/mopub/mobileads/MoPubErrorCode;)V:GetOnFailed_Lcom_mopub_mobileads_MoPubErrorCode_Handler:Com.Mopub.Mobileads.IHtmlWebViewListenerInvoker, Mopub.Droid\n" +
			"n_onLoaded:(Lcom/mopub/mobileads/BaseHtmlWebView;)V:GetOnLoaded_Lcom_mopub_mobileads_BaseHtmlWebView_Handler:Com.Mopub.Mobileads.IHtmlWebViewListenerInvoker, Mopub.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Mopub.Mobileads.IHtmlWebViewListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", HtmlWebViewListenerImplementor.class, __md_methods);
	}

	public HtmlWebViewListenerImplementor ()
		throws java.lang.Throwable
	{
		// Only an instance of exactly this class activates the managed peer here.
		if (getClass () == HtmlWebViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.IHtmlWebViewListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onClicked ()
	{
		n_onClicked ();
	}

	private native void n_onClicked ();


	public void onCollapsed ()
	{
		n_onCollapsed ();
	}

	private native void n_onCollapsed ();


	public void onFailed (com.mopub.mobileads.MoPubErrorCode p0)
	{
		n_onFailed (p0);
	}

	private native void n_onFailed (com.mopub.mobileads.MoPubErrorCode p0);


	public void onLoaded (com.mopub.mobileads.BaseHtmlWebView p0)
	{
		n_onLoaded (p0);
	}

	private native void n_onLoaded (com.mopub.mobileads.BaseHtmlWebView p0);

	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first call and then reused, and cleared references are simply
		// dropped.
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
