/*
 * Plays a local video with playback controls and keeps its place across pause and recreation.
 * onPause records the current position, onSaveInstanceState stores it under POSITION, onCreate
 * reads it back, and the prepared listener seeks there before starting.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScFileUtils;

/**
 * Plays a chat video that was downloaded to the messaging files. The "id" extra is its file name.
 */
public class ScAttachmentVideoActivity extends ScBaseActivity {

    private VideoView videoView;
    /**
     * Milliseconds into the video. It is 0 on a fresh start, so playback then begins at the start.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_attachment_video);
        rootView = findViewById(R.id.activity_sc_attachment_video_root);

        // Only a recreated screen has a saved position; a new one keeps the default 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("POSITION");
        }

        videoView = findViewById(R.id.activity_sc_attachment_video_vv);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(ScFileUtils.getMessagingFile(this, getIntent().getStringExtra("id"), null).getAbsolutePath());
        // Seeking waits until the player has loaded the file. For example, after recreation at
        // 42000 ms, playback resumes 42 seconds in.
        videoView.setOnPreparedListener(mediaPlayer -> {
            videoView.seekTo(position);
            videoView.start();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is read before pausing, and onPause runs before onSaveInstanceState saves it, so
        // the saved value is where the viewer stopped.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("POSITION", position);
    }
}
