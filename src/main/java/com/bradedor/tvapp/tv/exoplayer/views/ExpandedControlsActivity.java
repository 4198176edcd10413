/*
 * The Cast framework's expanded controller screen, used as it is with nothing added.
 */
package com.bradedor.tvapp.tv.exoplayer.views;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
