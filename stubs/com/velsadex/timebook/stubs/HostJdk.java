package com.velsadex.timebook.stubs;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

/**
 * The host's part: Android's libcore (in Robolectric's android-all) reflects into
 * java.io.FileDescriptor when it closes a file, e.g. in BitmapFactory.decodeFile, which
 * SPhotoView uses for picture copies. On JDK 17 that needs java.base's java.io opened, which
 * Robolectric documents as the JVM flag --add-opens=java.base/java.io=ALL-UNNAMED. The pom's
 * Robolectric argLine is fixed, so the host opens the package at run time instead.
 */
public final class HostJdk {
    private HostJdk() {
    }

    public static void openJavaIo() throws Throwable {
        if (Object.class.getModule().isOpen("java.io", HostJdk.class.getModule())) return;
        Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
        Field f = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
        MethodHandles.Lookup lookup = (MethodHandles.Lookup) u.getObject(u.staticFieldBase(f), u.staticFieldOffset(f));
        lookup.findVirtual(Module.class, "implAddOpensToAllUnnamed", MethodType.methodType(void.class, String.class))
                .invoke(Object.class.getModule(), "java.io");
    }
}
