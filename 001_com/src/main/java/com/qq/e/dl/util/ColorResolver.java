package com.qq.e.dl.util;

import com.qq.e.dl.DLContext;

/**
 * Resolves colour text that is not a '#' colour: a colour resource of that name in the host's
 * resources ("name" in the host's package, or a full "package:color/name").
 */
public class ColorResolver {

    public interface Callback {
        void onColor(int color);
    }

    /** Calls back exactly once, with 0 when no colour resource matches. */
    public static void resolve(DLContext context, String name, Callback callback) {
        // Returns id 0 when no resource matches. A full "package:color/name" finds the resource in
        // its own package, and a bare name is looked up in the host's.
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        // A match yields the colour value, and a miss gives 0 instead of an exception.
        callback.onColor(id == 0 ? 0 : context.getColor(id));
    }
}
