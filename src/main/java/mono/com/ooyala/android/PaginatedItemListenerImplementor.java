/*
 * Relays onItemsFetched, which carries two ints and an exception, to a native method. That method
 * is bound to a managed handler when the class loads and registers its one-entry table. Direct
 * instances get their managed peer in the constructor.
 */
package mono.com.ooyala.android;

public class PaginatedItemListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ooyala.android.PaginatedItemListener
{
	static final String __md_methods;
	static {
		// The IIL prefix in the signature encodes the two int parameters that come before the
		// exception object.
		__md_methods = 
			"n_onItemsFetched:(IILcom/ooyala/android/OoyalaException;)V:GetOnItemsFetched_IILcom_ooyala_android_OoyalaException_Handler:Com.Ooyala.Android.IPaginatedItemListenerInvoker, ooyalaDroid3_2\n" +
			"";
		mono.android.Runtime.register ("Com.Ooyala.Android.IPaginatedItemListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", PaginatedItemListenerImplementor.class, __md_methods);
	}
	
	public PaginatedItemListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == PaginatedItemListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ooyala.Android.IPaginatedItemListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onItemsFetched (int p0, int p1, com.ooyala.android.OoyalaException p2)
	{
		n_onItemsFetched (p0, p1, p2);
	}
	
	private native void n_onItemsFetched (int p0, int p1, com.ooyala.android.OoyalaException p2);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Repeated adds of the same object are all kept, since the list does not check for
		// duplicates.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
