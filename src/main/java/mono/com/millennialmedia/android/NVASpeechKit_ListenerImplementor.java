/*
 * Bridges speech-kit listener callbacks from Java into a managed Mono implementation. Loading the
 * class registers each Java callback name with a managed handler, and constructing an instance of
 * exactly this class activates its managed counterpart. Each public callback passes its arguments
 * unchanged to a matching native method, which the runtime routes to the managed handler. The
 * reference list keeps Java objects strongly reachable for the managed side until it is cleared.
 */
package mono.com.millennialmedia.android;

public class NVASpeechKit_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.millennialmedia.android.NVASpeechKit.Listener
{
	static final String __md_methods;
	// Registers the native callbacks with the managed implementor type
	static {
		// Each newline-ended entry holds four colon-separated parts: the native method name, its
		// JNI signature, the handler getter name and the managed invoker type. For example, "(D)V"
		// marks a method that takes one double and returns void.
		__md_methods = 
			"n_onAudioLevelUpdate:(D)V:GetOnAudioLevelUpdate_DHandler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"n_onAudioSampleUpdate:(D)V:GetOnAudioSampleUpdate_DHandler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"n_onCustomWordsAdded:()V:GetOnCustomWordsAddedHandler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"n_onCustomWordsDeleted:()V:GetOnCustomWordsDeletedHandler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"n_onError:()V:GetOnErrorHandler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"n_onResults:()V:GetOnResultsHandler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"n_onStateChange:(Lcom/millennialmedia/android/NVASpeechKit$State;)V:GetOnStateChange_Lcom_millennialmedia_android_NVASpeechKit_State_Handler:MillennialMedia.Android.NVASpeechKit/IListenerInvoker, MillennialMedia\n" +
			"";
		mono.android.Runtime.register ("MillennialMedia.Android.NVASpeechKit+IListenerImplementor, MillennialMedia, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", NVASpeechKit_ListenerImplementor.class, __md_methods);
	}

	public NVASpeechKit_ListenerImplementor ()
		throws java.lang.Throwable
	{
		// The managed peer is activated only when the runtime class is exactly this one, so a
		// subclass instance does not trigger activation from here.
		if (getClass () == NVASpeechKit_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("MillennialMedia.Android.NVASpeechKit+IListenerImplementor, MillennialMedia, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onAudioLevelUpdate (double p0)
	{
		n_onAudioLevelUpdate (p0);
	}

	private native void n_onAudioLevelUpdate (double p0);


	public void onAudioSampleUpdate (double p0)
	{
		n_onAudioSampleUpdate (p0);
	}

	private native void n_onAudioSampleUpdate (double p0);


	public void onCustomWordsAdded ()
	{
		n_onCustomWordsAdded ();
	}

	private native void n_onCustomWordsAdded ();


	public void onCustomWordsDeleted ()
	{
		n_onCustomWordsDeleted ();
	}

	private native void n_onCustomWordsDeleted ();


	public void onError ()
	{
		n_onError ();
	}

	private native void n_onError ();


	public void onResults ()
	{
		n_onResults ();
	}

	private native void n_onResults ();


	public void onStateChange (com.millennialmedia.android.NVASpeechKit.State p0)
	{
		n_onStateChange (p0);
	}

	private native void n_onStateChange (com.millennialmedia.android.NVASpeechKit.State p0);

	/**
	 * The list is created on first use, and entries are only added or cleared all at once, never
	 * removed one at a time. Duplicates and nulls are kept.
	 */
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
