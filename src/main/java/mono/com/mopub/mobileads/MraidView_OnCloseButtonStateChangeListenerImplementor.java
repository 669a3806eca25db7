/*
 * Forwards the MRAID view's close-button state callback, which carries a view and a boolean, to a
 * native method. The runtime binds that method to a managed handler when the static block
 * registers this class. The constructor links direct instances to their managed peer, and refList
 * keeps the referenced Java objects reachable.
 */
package mono.com.mopub.mobileads;

public class MraidView_OnCloseButtonStateChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.MraidView.OnCloseButtonStateChangeListener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onCloseButtonStateChange:(Lcom/mopub/mobileads/MraidView;Z)V:GetOnCloseButtonStateChange_Lcom_mopub_mobileads_MraidView_ZHandler:Com.Mopub.Mobileads.MraidView/IOnCloseButtonStateChangeListenerInvoker, Mopub.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Mopub.Mobileads.MraidView+IOnCloseButtonStateChangeListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", MraidView_OnCloseButtonStateChangeListenerImplementor.class, __md_methods);
	}
	
	public MraidView_OnCloseButtonStateChangeListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == MraidView_OnCloseButtonStateChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.MraidView+IOnCloseButtonStateChangeListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onCloseButtonStateChange (com.mopub.mobileads.MraidView p0, boolean p1)
	{
		n_onCloseButtonStateChange (p0, p1);
	}
	
	private native void n_onCloseButtonStateChange (com.mopub.mobileads.MraidView p0, boolean p1);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clearing drops the held references; if nothing was ever added, refList is still null and
		// nothing happens.
		if (refList != null)
			refList.clear ();
	}
}
