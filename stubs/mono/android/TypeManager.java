// Stand-in for the Mono for Android runtime's type manager (mono.android.TypeManager). The real one
// creates the managed peer of a Java object; that needs Mono, which no machine here has. This one
// records each activation: the managed type, the constructor signature, the object and its arguments.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TypeManager {

    public record Activation(String typeName, String signature, Object instance, Object[] parameters) {
    }

    public static final List<Activation> activations = Collections.synchronizedList(new ArrayList<>());

    private TypeManager() {
    }

    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
        activations.add(new Activation(typeName, signature, instance, parameters));
    }
}
