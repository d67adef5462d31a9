/*
 * Holds one integer string resource id; the private constructor prevents instantiation.
 */
package common.library;

public final class R$string {
    public static final int app_name=0x7f10010d;

    private R$string() {}
}
