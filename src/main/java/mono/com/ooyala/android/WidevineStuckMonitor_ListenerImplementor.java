/*
 * Carries the stuck monitor's onFrozen signal, which has no arguments, into managed code through a
 * native method registered when the class loads. The constructor links a direct instance to its
 * managed peer, and refList holds objects kept alive on its behalf.
 */
package mono.com.ooyala.android;

public class WidevineStuckMonitor_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ooyala.android.WidevineStuckMonitor.Listener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onFrozen:()V:GetOnFrozenHandler:Com.Ooyala.Android.WidevineStuckMonitor/IListenerInvoker, ooyalaDroid3_2\n" +
			"";
		mono.android.Runtime.register ("Com.Ooyala.Android.WidevineStuckMonitor+IListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", WidevineStuckMonitor_ListenerImplementor.class, __md_methods);
	}
	
	public WidevineStuckMonitor_ListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == WidevineStuckMonitor_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ooyala.Android.WidevineStuckMonitor+IListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onFrozen ()
	{
		n_onFrozen ();
	}
	
	private native void n_onFrozen ();
	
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
