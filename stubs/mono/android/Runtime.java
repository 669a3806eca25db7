// Stand-in for the Mono for Android runtime's Java side (mono.android.Runtime). The real runtime
// binds each registered n_ native method to its managed handler; that needs Mono, which no machine
// here has. This one resolves each entry of the method list to the native method it names and
// records the registration, so the binding is followed up to the natives.
package mono.android;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {

    /** A registered Java class: its managed type, its method list and the natives that list binds. */
    public record Registration(String managedType, String methods, List<Method> natives) {
    }

    public static final Map<Class<?>, Registration> registrations = new ConcurrentHashMap<>();

    private Runtime() {
    }

    /**
     * Each line of methods reads "n_name:JNI signature:handler getter:invoker type, assembly". An
     * entry that names no native method of that signature in javaClass cannot be bound.
     */
    public static void register(String managedType, Class<?> javaClass, String methods) {
        List<Method> natives = new ArrayList<>();
        for (String entry : methods.split("\n")) {
            if (entry.isEmpty())
                continue;
            String[] parts = entry.split(":", 4);
            natives.add(nativeMethod(javaClass, parts[0], parts[1]));
        }
        registrations.put(javaClass, new Registration(managedType, methods, natives));
    }

    private static Method nativeMethod(Class<?> javaClass, String name, String signature) {
        for (Method m : javaClass.getDeclaredMethods()) {
            if (m.getName().equals(name) && Modifier.isNative(m.getModifiers())
                    && MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString().equals(signature))
                return m;
        }
        throw new NoSuchMethodError(javaClass.getName() + "." + name + signature);
    }
}
