/*
 * A private-constructor singleton held lazily in Holder. DeviceChecker reads it only to trigger
 * the holder's initialisation.
 */
package com.megvii.envcheck;

final class Singleton
{
    private Singleton() {}

    static final class Holder
    {
        static final Singleton INSTANCE = new Singleton();
    }
}
