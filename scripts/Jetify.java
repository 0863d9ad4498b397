import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Points the classes of an AAR built on the old support library at androidx and material, as Gradle's Jetifier
 * does when an app uses such an AAR (the served SmartRefreshLayout 2.x is one). Rewrites every .class file below
 * the folder it is given, in place.
 */
public class Jetify {
    /**
     * The first prefix that matches wins, so a single class must come before its package: were
     * android/support/v4/view/ listed first, ViewPager would become androidx/core/view/ViewPager.
     */
    private static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] pair : MAP) {
                    // A prefix match also renames longer names:
                    // android/support/v4/app/FragmentActivity becomes
                    // androidx/fragment/app/FragmentActivity, and inner classes such as
                    // Fragment$SavedState follow their outer class.
                    if (name.startsWith(pair[0])) {
                        return pair[1] + name.substring(pair[0].length());
                    }
                }
                return name;
            }
        };
        List<Path> classes;
        // args[0] is the folder. The walk is closed here, before any file is rewritten.
        try (Stream<Path> walk = Files.walk(Path.of(args[0]))) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            byte[] bytes = Files.readAllBytes(file);
            // ISO-8859-1 maps each byte to one char, so this finds the name anywhere in the file;
            // classes without it are left byte for byte unchanged.
            if (!new String(bytes, "ISO-8859-1").contains("android/support/")) {
                continue;
            }
            // Flag 0 copies frames and max stack rather than recomputing them; renaming types
            // changes neither, and recomputing frames would need the classes' supertypes loaded.
            ClassWriter writer = new ClassWriter(0);
            new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
            Files.write(file, writer.toByteArray());
        }
    }
}
