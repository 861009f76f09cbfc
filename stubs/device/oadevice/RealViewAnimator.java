/*
 * Part of the device stand-in: Robolectric's own shadow of ViewAnimator (the base of
 * ViewFlipper) does not wrap the displayed child's index round as a phone does, so a flipper's
 * only child is hidden when the app adds it. This shadow leaves ViewAnimator's real code in
 * place. Registered in robolectric.properties.
 */
package oadevice;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
