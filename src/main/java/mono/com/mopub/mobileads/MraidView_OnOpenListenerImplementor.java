/*
 * Passes the MRAID view's open callback to a native method that is bound to managed code. Loading
 * the class registers the one-entry method table, and constructing a direct instance activates the
 * managed peer with an empty argument list.
 */
package mono.com.mopub.mobileads;

public class MraidView_OnOpenListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.MraidView.OnOpenListener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onOpen:(Lcom/mopub/mobileads/MraidView;)V:GetOnOpen_Lcom_mopub_mobileads_MraidView_Handler:Com.Mopub.Mobileads.MraidView/IOnOpenListenerInvoker, Mopub.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Mopub.Mobileads.MraidView+IOnOpenListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", MraidView_OnOpenListenerImplementor.class, __md_methods);
	}
	
	public MraidView_OnOpenListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == MraidView_OnOpenListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.MraidView+IOnOpenListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onOpen (com.mopub.mobileads.MraidView p0)
	{
		// No work happens on the Java side, so the view argument reaches the native method as it
		// is, null included.
		n_onOpen (p0);
	}
	
	private native void n_onOpen (com.mopub.mobileads.MraidView p0);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Because of the lazy creation, an instance that never receives a reference allocates no
		// list.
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
