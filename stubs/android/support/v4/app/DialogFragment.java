/*
 * Stand-in for the Android support library's DialogFragment, which no reachable registry serves:
 * the platform DialogFragment under the support name.
 */
package android.support.v4.app;

/**
 * Unlike the support class, it goes through the platform fragment manager.
 */
public class DialogFragment extends android.app.DialogFragment {
}
