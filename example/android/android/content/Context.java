/*
 * Empty Context class; the resource-id lookup methods take it as a parameter.
 */
package android.content;

public class Context {
}
