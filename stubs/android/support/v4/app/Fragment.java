/*
 * Stand-in for the support library's Fragment: the platform's android.app.Fragment does the same
 * work, so this one only gives it the support library's name.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
