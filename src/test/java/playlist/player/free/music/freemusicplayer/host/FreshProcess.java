// Host's part (test code, not the app): what a new app process gives, inside one Robolectric JVM.
package playlist.player.free.music.freemusicplayer.host;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Robolectric keeps the static fields of app classes from one test to the next, where a phone
 * starts a fresh process. The first call records every static non-final field of the app's own
 * classes (package playlist.player.free.music.freemusicplayer and below, main classes only) after
 * initialising them; each later call puts those values back. A collection or map is put back as a
 * new one of the same class with the recorded elements. A Timer being replaced is cancelled, as
 * its thread would die with the process.
 */
final class FreshProcess {

    private static final String PACKAGE = "playlist.player.free.music.freemusicplayer";

    /**
     * Keyed by the field and kept in insertion order, so fields are put back in the order the
     * class walk met them. It is null until the first call, then reused for every later call in
     * this JVM.
     */
    private static Map<Field, Object> initial;

    private FreshProcess() {
    }

    /**
     * The first call only records and puts nothing back. Every later call resets each recorded
     * field.
     */
    static void restore() throws Exception {
        if (initial == null) {
            initial = snapshot();
            return;
        }
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            Field field = e.getKey();
            // The current value is read before it is overwritten, so that a Timer the app started
            // can be cancelled. The field was made accessible when it was recorded.
            Object now = field.get(null);
            if (now instanceof Timer) {
                ((Timer) now).cancel();
            }
            // The value is copied again on each restore, so the app's changes to the restored
            // collection never reach the recording used by the next launch.
            field.set(null, copy(e.getValue()));
        }
    }

    private static Map<Field, Object> snapshot() throws Exception {
        Map<Field, Object> values = new LinkedHashMap<>();
        ClassLoader loader = FreshProcess.class.getClassLoader();
        // The main classes' folder (target/classes), found through a class of the app.
        URL url = loader.getResource(PACKAGE.replace('.', '/') + "/MainActivity.class");
        // File(URI) needs a file: URL, so this only works when the main classes sit in a directory
        // and not in a jar. The parent of MainActivity.class is the directory of PACKAGE itself.
        File root = new File(url.toURI()).getParentFile();
        for (String name : classNames(root, PACKAGE)) {
            Class<?> cls;
            try {
                // With initialize set to true, static initialisers run here, so the recorded
                // values are the ones right after initialisation. A class that fails to load or
                // initialise is skipped and never restored.
                cls = Class.forName(name, true, loader);
            } catch (Throwable t) {
                continue;
            }
            // getDeclaredFields includes private fields but not inherited ones. Final statics are
            // left out, so they are neither recorded nor reset.
            for (Field field : cls.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    field.setAccessible(true);
                    // A copy is recorded, so later changes the app makes to the live collection do
                    // not alter the snapshot.
                    values.put(field, copy(field.get(null)));
                }
            }
        }
        return values;
    }

    /**
     * Builds class names from directory names. For example, root/model/Song.class under PACKAGE
     * gives PACKAGE + ".model.Song". Nested class files such as Outer$Inner.class are listed too,
     * and Class.forName accepts that binary name.
     */
    private static List<String> classNames(File dir, String pkg) {
        List<String> names = new ArrayList<>();
        // listFiles returns null for an unreadable directory, which yields an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    names.addAll(classNames(f, pkg + "." + f.getName()));
                } else if (f.getName().endsWith(".class")) {
                    // 6 is the length of ".class".
                    names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
                }
            }
        }
        return names;
    }

    /** A new collection or map of the same class with the same elements; other values as they are. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object value) {
        try {
            if (value instanceof Collection) {
                // This needs an accessible no-argument constructor; when there is none, the
                // exception is caught below and the original is kept. The copy is shallow, so the
                // elements themselves are shared.
                Collection c = (Collection) value.getClass().getDeclaredConstructor().newInstance();
                c.addAll((Collection) value);
                return c;
            }
            if (value instanceof Map) {
                Map m = (Map) value.getClass().getDeclaredConstructor().newInstance();
                m.putAll((Map) value);
                return m;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // e.g. an unmodifiable collection: kept as it is
        }
        // Anything else, arrays included, is kept by reference, so only the field's reference is
        // reset.
        return value;
    }
}
