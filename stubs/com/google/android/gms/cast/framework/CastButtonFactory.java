package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

/**
 * Stand-in for Google Cast's button set-up (no usable Cast library is served): a press starts or
 * ends a session on the stand-in device.
 */
public class CastButtonFactory {

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CastContext.getSharedInstance(context).getSessionManager().toggleSession();
            }
        });
    }
}
