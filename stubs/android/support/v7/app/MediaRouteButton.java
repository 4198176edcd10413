package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for mediarouter-v7's cast button, which no registry serves. CastButtonFactory makes
 * a press start or end a session on the stand-in cast device.
 */
public class MediaRouteButton extends Button {

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
