// Stand-in for the Mono for Android runtime's peer interface (mono.android.IGCUserPeer): a Java
// object with a managed peer keeps the references that the managed side hands it until they are
// cleared.
package mono.android;

public interface IGCUserPeer {

    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
