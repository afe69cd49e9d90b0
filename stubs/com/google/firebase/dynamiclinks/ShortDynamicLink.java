/*
 * Stand-in for Firebase Dynamic Links' ShortDynamicLink (a link service that can't be had here).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();

    /**
     * Defines only SHORT; the real one also has UNGUESSABLE.
     */
    @interface Suffix {
        int SHORT = 2;
    }
}
