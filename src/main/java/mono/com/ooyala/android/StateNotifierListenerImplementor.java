/*
 * Forwards state change notices, each carrying a StateNotifier, to a native method. The runtime
 * learns that method's managed handler from the table registered on class load. The constructor
 * activates the managed peer only for an exact instance, and refList keeps added objects
 * reachable.
 */
package mono.com.ooyala.android;

public class StateNotifierListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ooyala.android.StateNotifierListener
{
	static final String __md_methods;
	static {
		__md_methods = 
			"n_onStateChange:(Lcom/ooyala/android/StateNotifier;)V:GetOnStateChange_Lcom_ooyala_android_StateNotifier_Handler:Com.Ooyala.Android.IStateNotifierListenerInvoker, ooyalaDroid3_2\n" +
			"";
		mono.android.Runtime.register ("Com.Ooyala.Android.IStateNotifierListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", StateNotifierListenerImplementor.class, __md_methods);
	}
	
	public StateNotifierListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Activation receives an empty signature string and an empty argument array, matching this
		// constructor's lack of parameters.
		if (getClass () == StateNotifierListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ooyala.Android.IStateNotifierListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onStateChange (com.ooyala.android.StateNotifier p0)
	{
		n_onStateChange (p0);
	}
	
	private native void n_onStateChange (com.ooyala.android.StateNotifier p0);
	
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// The list object survives clearing, so later adds reuse it.
		if (refList != null)
			refList.clear ();
	}
}
