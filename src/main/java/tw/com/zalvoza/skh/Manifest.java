/*
 * Holds the app-scoped C2D_MESSAGE permission name as a constant that code can reference.
 */
package tw.com.zalvoza.skh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="tw.com.zalvoza.skh.permission.C2D_MESSAGE";
    }
}
