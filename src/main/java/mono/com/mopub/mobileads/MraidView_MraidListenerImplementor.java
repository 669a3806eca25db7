/*
 * Lets managed code serve as the MRAID view listener: each of the four Java callbacks hands its
 * arguments unchanged to a matching native method, which the runtime binds to a managed handler
 * from the __md_methods table. The static block registers that table when the class loads, and the
 * constructor links each new instance to its managed peer.
 */
package mono.com.mopub.mobileads;

public class MraidView_MraidListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mopub.mobileads.MraidView.MraidListener
{
	static final String __md_methods;
	static {
		// Each line gives a native method name, its JNI signature, the managed handler getter, and
		// the invoker type with its assembly, all separated by colons.
		__md_methods = 
			"n_onClose:(Lcom/mopub/mobileads/MraidView;Lcom/mopub/mobileads/MraidView$ViewState;)V:GetOnClose_Lcom_mopub_mobileads_MraidView_Lcom_mopub_mobileads_MraidView_ViewState_Handler:Com.Mopub.Mobileads.MraidView/IMraidListenerInvoker, Mopub.Droid\n" +
			"n_onExpand:(Lcom/mopub/mobileads/MraidView;)V:GetOnExpand_Lcom_mopub_mobileads_MraidView_Handler:Com.Mopub.Mobileads.MraidView/IMraidListenerInvoker, Mopub.Droid\n" +
			"n_onFailure:(Lcom/mopub/mobileads/MraidView;)V:GetOnFailure_Lcom_mopub_mobileads_MraidView_Handler:Com.Mopub.Mobileads.MraidView/IMraidListenerInvoker, Mopub.Droid\n" +
			"n_onReady:(Lcom/mopub/mobileads/MraidView;)V:GetOnReady_Lcom_mopub_mobileads_MraidView_Handler:Com.Mopub.Mobileads.MraidView/IMraidListenerInvoker, Mopub.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Mopub.Mobileads.MraidView+IMraidListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", MraidView_MraidListenerImplementor.class, __md_methods);
	}
	
	public MraidView_MraidListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Because of the exact-class test, only a direct instance activates its managed peer here;
		// a subclass skips this call.
		if (getClass () == MraidView_MraidListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mopub.Mobileads.MraidView+IMraidListenerImplementor, Mopub.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onClose (com.mopub.mobileads.MraidView p0, com.mopub.mobileads.MraidView.ViewState p1)
	{
		n_onClose (p0, p1);
	}
	
	private native void n_onClose (com.mopub.mobileads.MraidView p0, com.mopub.mobileads.MraidView.ViewState p1);
	
	public void onExpand (com.mopub.mobileads.MraidView p0)
	{
		n_onExpand (p0);
	}
	
	private native void n_onExpand (com.mopub.mobileads.MraidView p0);
	
	public void onFailure (com.mopub.mobileads.MraidView p0)
	{
		n_onFailure (p0);
	}
	
	private native void n_onFailure (com.mopub.mobileads.MraidView p0);
	
	public void onReady (com.mopub.mobileads.MraidView p0)
	{
		n_onReady (p0);
	}
	
	private native void n_onReady (com.mopub.mobileads.MraidView p0);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created only on the first add, and objects kept in it stay reachable from
		// this Java object until they are cleared.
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
