/*
 * Checks what each generated Implementor class does when it is loaded, built and called, using the
 * mono.android stubs to record what would otherwise go to Mono. The first test finds every file
 * under src/main/java/mono ending in Implementor.java and turns its path into a class name. It
 * then loads that class and compares the stub's recorded registration with the class's own method
 * list and natives. Finally it builds one instance and checks its single activation.
 * Runtime.registrations and TypeManager.activations are static and shared by all tests, so
 * activations are always picked out by the instance that made them.
 */
package mono.com.mopub.mobileads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mopub.mobileads.MraidView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Mono bindings' job, through the implementors themselves: register at load, activate the
 * managed peer on construction, keep and clear references, forward callbacks to the n_ natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonoBindingsTest {

    /**
     * Matches by identity, so activations left by other instances or other tests never count. The
     * list is locked while it is streamed because a synchronized list does not lock its own
     * iteration.
     */
    private static List<TypeManager.Activation> activationsOf(Object instance) {
        synchronized (TypeManager.activations) {
            return TypeManager.activations.stream().filter(a -> a.instance() == instance).collect(Collectors.toList());
        }
    }

    @Test
    public void everyImplementorRegistersItsNativesAndActivatesThatManagedType() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        Path sources = Paths.get("src/main/java");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(sources.resolve("mono"))) {
            files = walk.filter(p -> p.toString().endsWith("Implementor.java")).collect(Collectors.toList());
        }
        // Pins the number of bindings: adding or removing an Implementor file means changing 13.
        assertEquals(13, files.size());
        for (Path file : files) {
            String name = sources.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.java$", "");
            // Class.forName initializes the class, so a registration made as the class loads is
            // already in Runtime.registrations on the next line.
            Class<?> implementor = Class.forName(name);
            Runtime.Registration registration = Runtime.registrations.get(implementor);
            assertNotNull(name, registration);
            Field methods = implementor.getDeclaredField("__md_methods");
            methods.setAccessible(true);
            assertEquals(name, methods.get(null), registration.methods());
            // Every n_ native is bound by the method list, and nothing else is.
            assertEquals(name, Arrays.stream(implementor.getDeclaredMethods()).filter(m -> Modifier.isNative(m.getModifiers())).collect(Collectors.toSet()),
                    new HashSet<Method>(registration.natives()));

            Object peer = implementor.getDeclaredConstructor().newInstance();
            List<TypeManager.Activation> activations = activationsOf(peer);
            // Each construction must leave exactly one activation, naming the registered managed
            // type, with an empty signature and no arguments for the no-arg constructor.
            assertEquals(name, 1, activations.size());
            assertEquals(name, registration.managedType(), activations.get(0).typeName());
            assertEquals("", activations.get(0).signature());
            assertArrayEquals(new Object[0], activations.get(0).parameters());
        }
    }

    @Test
    public void aSubclassActivatesNoPeerAndCallbacksForwardToTheNatives() throws Throwable {
        // The anonymous subclass is the case the test expects to activate nothing, unlike the
        // direct instances built in the first test.
        MraidView_OnOpenListenerImplementor subclass = new MraidView_OnOpenListenerImplementor() {
        };
        assertTrue(activationsOf(subclass).isEmpty());
        // No Mono here: the callback reaches its n_ native, which nothing has linked.
        assertThrows(UnsatisfiedLinkError.class, () -> subclass.onOpen(new MraidView()));
    }

    @Test
    public void referencesAreKeptUntilCleared() throws Throwable {
        MraidView_OnOpenListenerImplementor peer = new MraidView_OnOpenListenerImplementor();
        // Clearing first leaves refList empty whatever construction put there, so the next check
        // sees only the two references added.
        peer.monodroidClearReferences();
        Object first = new Object();
        Object second = new Object();
        peer.monodroidAddReference(first);
        peer.monodroidAddReference(second);
        assertEquals(Arrays.asList(first, second), peer.refList);
        peer.monodroidClearReferences();
        assertTrue(peer.refList.isEmpty());
    }
}
