/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time constant.
 */
package co.evrirex.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="co.evrirex.android.permission.C2D_MESSAGE";
    }
}
