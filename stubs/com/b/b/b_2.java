// Stand-in for an analytics SDK, which is not served: it records no sessions and sends nothing.
package com.b.b;

import android.content.Context;

public class b_2 {

    /** The session pauses. */
    public static void a(Context context) {
    }

    /** The session resumes. */
    public static void b(Context context) {
    }
}
