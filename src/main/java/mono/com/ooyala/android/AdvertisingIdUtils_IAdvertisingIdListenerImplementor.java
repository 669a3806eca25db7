/*
 * Hands the outcome of an advertising ID lookup to managed code. Success passes a String and an
 * error passes an OoyalaException, each through its own native method. The static initializer
 * registers both methods under one invoker type, and the constructor activates the managed peer
 * for a direct instance.
 */
package mono.com.ooyala.android;

public class AdvertisingIdUtils_IAdvertisingIdListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ooyala.android.AdvertisingIdUtils.IAdvertisingIdListener
{
	static final String __md_methods;
	static {
		// Both entries name the same invoker type; their JNI signatures show that the first takes
		// the exception and the second a java.lang.String.
		__md_methods = 
			"n_onAdvertisingIdError:(Lcom/ooyala/android/OoyalaException;)V:GetOnAdvertisingIdError_Lcom_ooyala_android_OoyalaException_Handler:Com.Ooyala.Android.AdvertisingIdUtils/IAdvertisingIdListenerInvoker, ooyalaDroid3_2\n" +
			"n_onAdvertisingIdSuccess:(Ljava/lang/String;)V:GetOnAdvertisingIdSuccess_Ljava_lang_String_Handler:Com.Ooyala.Android.AdvertisingIdUtils/IAdvertisingIdListenerInvoker, ooyalaDroid3_2\n" +
			"";
		mono.android.Runtime.register ("Com.Ooyala.Android.AdvertisingIdUtils+IAdvertisingIdListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", AdvertisingIdUtils_IAdvertisingIdListenerImplementor.class, __md_methods);
	}
	
	public AdvertisingIdUtils_IAdvertisingIdListenerImplementor () throws java.lang.Throwable
	{
		super ();
		if (getClass () == AdvertisingIdUtils_IAdvertisingIdListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Ooyala.Android.AdvertisingIdUtils+IAdvertisingIdListenerImplementor, ooyalaDroid3_2, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onAdvertisingIdError (com.ooyala.android.OoyalaException p0)
	{
		n_onAdvertisingIdError (p0);
	}
	
	private native void n_onAdvertisingIdError (com.ooyala.android.OoyalaException p0);
	
	public void onAdvertisingIdSuccess (java.lang.String p0)
	{
		// No check is made here, so an empty or null string reaches the native method unchanged.
		n_onAdvertisingIdSuccess (p0);
	}
	
	private native void n_onAdvertisingIdSuccess (java.lang.String p0);
	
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
