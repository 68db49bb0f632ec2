/*
 * Empty Bundle class, passed as saved state to the fragment's view-created hook.
 */
package android.os;

public class Bundle {
}
