/*
 * Holds the app_name string's integer resource id; instances cannot be created.
 */
package com.github.penfeizhou.animation.frameanimation;

public final class R$string
{
    public static int app_name = 2132017307;
    
    private R$string() {
    }
}
