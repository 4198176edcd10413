/*
 * Holds one process-wide Cast state. init obtains the shared CastContext and any current session.
 * addSessionListener and removeSessionListener attach and detach a listener that forwards session
 * events to the handle methods. Those handlers record the session they are given and report
 * connecting, connected, failed and disconnected to one optional CastStateListener. loadMedia uses
 * the recorded session to send a live HLS stream to the receiver. It opens the expanded controls
 * screen the first time the receiver reports metadata.
 */
package com.bradedor.tvapp.shared.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.bradedor.tvapp.shared.listeners.CastStateListener;
import com.bradedor.tvapp.shared.model.TvChannel;
import com.bradedor.tvapp.shared.util.AppSession;
import com.bradedor.tvapp.tv.exoplayer.views.ExpandedControlsActivity;

public class CastManager {

    public static CastManager instance;
    private CastContext castContext;
    private SessionManagerListener<CastSession> sessionListener;
    private CastSession session;

    private MediaMetadata metadata;
    private String mediaUrl;
    private String mimeType;

    private CastStateListener stateListener;

    /**
     * The stream URL comes from the session settings, not from the channel; the channel supplies
     * only the title, the subtitle and the logo image. mediaUrl holds the logo URL built by
     * AppSession.imageUrl. The metadata type is movie while the stream type is live with the HLS
     * MIME type. The fields are overwritten on every call.
     */
    private MediaInfo buildMediaInfo(TvChannel tvChannel) {

        mediaUrl = AppSession.imageUrl(tvChannel.getLogoImage());
        mimeType = "application/x-mpegurl";

        metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, tvChannel.getName());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, tvChannel.getName());
        metadata.addImage(new WebImage(Uri.parse(mediaUrl)));
        return new MediaInfo.Builder(AppSession.getInstance().getSettings().getStreamUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .build();
    }

    public static CastManager getInstance() {
        if (instance == null) instance = new CastManager();
        return instance;
    }

    private CastSession getCurrentSession() {
        return this.session;
    }

    /**
     * Each callback delegates to a private handler. init creates this listener, so init must run
     * before addSessionListener or removeSessionListener uses it.
     */
    private void createSessionListener() {
        this.sessionListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarting(CastSession session) {
                handleStarting(session);
            }

            @Override
            public void onSessionStarted(CastSession session, String s) {
                handleStarted(session, s);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int i) {
                handleStartFailed(session, i);
            }

            @Override
            public void onSessionResuming(CastSession session, String s) {
                handleResuming(session, s);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean b) {
                handleResumed(session, b);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int i) {
                handleResumeFailed(session, i);
            }

            @Override
            public void onSessionSuspended(CastSession session, int i) {
                handleSuspended(session, i);
            }

            @Override
            public void onSessionEnding(CastSession session) {
                handleEnding(session);
            }

            @Override
            public void onSessionEnded(CastSession session, int i) {
                handleEnded(session, i);
            }
        };

    }

    /**
     * The listener is created before asking for the CastContext, so it exists even if
     * getSharedInstance throws. In that case the exception is printed, castContext stays null, and
     * the add and remove calls later print their own caught exceptions.
     */
    public void init(Context context) {
        try {
            this.createSessionListener();
            this.castContext = CastContext.getSharedInstance(context);
            this.session = this.castContext.getSessionManager().getCurrentCastSession();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void loadMedia(Context context, TvChannel tvChannel, boolean autoPlay) {

        // Reads the session through the singleton, which is this same object when the caller
        // obtained it from getInstance().
        CastSession currentSession = CastManager.getInstance().getCurrentSession();

        // With no session, or with no remote client, the method returns without loading anything
        // or opening any screen.
        if (currentSession == null) {
            return;
        }

        RemoteMediaClient remoteClient = currentSession.getRemoteMediaClient();

        if (remoteClient == null) {
            return;
        }

        // A new listener is attached on every load. It removes itself after the first metadata
        // update, after starting ExpandedControlsActivity with the supplied context. The other
        // callbacks only log.
        remoteClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onAdBreakStatusUpdated() {
                Log.i("ANDROIDS->", "onAdBreakStatusUpdated");
            }

            @Override
            public void onMetadataUpdated() {
                Intent intent = new Intent(context, ExpandedControlsActivity.class);
                context.startActivity(intent);
                remoteClient.removeListener(this);
            }

            @Override
            public void onPreloadStatusUpdated() {
                Log.i("ANDROIDS->", "onPreloadStatusUpdated");
            }

            @Override
            public void onQueueStatusUpdated() {
                Log.i("ANDROIDS->", "onQueueStatusUpdated");
            }

            @Override
            public void onSendingRemoteMediaRequest() {
                Log.i("ANDROIDS->", "onSendingRemoteMediaRequest");
            }

            @Override
            public void onStatusUpdated() {
                Log.i("ANDROIDS->", "onStatusUpdated");
            }
        });

        MediaInfo mediaInfo = this.buildMediaInfo(tvChannel);

        // autoPlay is passed to the receiver and decides whether playback starts once the media is
        // loaded.
        remoteClient.load(mediaInfo, autoPlay);
    }

    public void setStateListener(CastStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void removeSessionListener() {
        try {
            this.castContext.getSessionManager().removeSessionManagerListener(this.sessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSessionListener() {
        try {
            this.castContext.getSessionManager().addSessionManagerListener(this.sessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a session has been recorded and that session reports itself connected. After
     * onSessionEnded the ended session is kept, so the result then depends on its own isConnected.
     */
    public boolean isConnected() {
        return (this.session != null && this.session.isConnected());
    }


    /**
     * The starting, started, start-failed, resumed and ended handlers write the given session into
     * the singleton. The resuming, resume-failed, suspended and ending handlers only log or do
     * nothing, and leave the recorded session unchanged.
     */
    private void handleStarting(CastSession session) {
        CastManager.getInstance().session = session;
        if (stateListener != null) stateListener.onConnecting();
    }

    private void handleStarted(CastSession session, String s) {
        CastManager.getInstance().session = session;
        if (stateListener != null) stateListener.onConnected();
    }

    private void handleStartFailed(CastSession session, int i) {
        CastManager.getInstance().session = session;
        if (stateListener != null) stateListener.onConnectionFailed();
    }

    private void handleResuming(CastSession session, String s) {
        Log.i("ANDROIDS", "onSessionResuming: " + s);
    }

    private void handleResumed(CastSession session, boolean b) {
        CastManager.getInstance().session = session;
        if (b) Log.i("ANDROIDS", "onSessionResumed: TRUE");
        else Log.i("ANDROIDS", "onSessionResumed: FALSE");
    }

    private void handleResumeFailed(CastSession session, int i) {
        Log.i("ANDROIDS", "onSessionResumeFailed: " + i);
    }

    private void handleSuspended(CastSession session, int i) {
        Log.i("ANDROIDS", "onSessionSuspended: " + i);
    }

    private void handleEnding(CastSession session) {

    }

    /**
     * Records the ended session object, logs the end code, then notifies the listener's
     * onDisconnected.
     */
    private void handleEnded(CastSession session, int i) {
        CastManager.getInstance().session = session;
        Log.i("ANDROIDS", "onSessionEnded: " + i);
        if (stateListener != null) stateListener.onDisconnected();
    }


}
