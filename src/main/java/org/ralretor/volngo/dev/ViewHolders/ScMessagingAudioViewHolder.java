package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.ralretor.volngo.dev.R;

/**
 * Message row for audio messages. It takes all views from ScMessagingMessageViewHolder and adds a
 * play icon and a time text, found by id after the parent constructor runs.
 */
public class ScMessagingAudioViewHolder extends ScMessagingMessageViewHolder {
    public ImageView playImageView;
    public TextView timeTextView;

    public ScMessagingAudioViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        playImageView = view.findViewById(R.id.messaging_audio_play);
        timeTextView = view.findViewById(R.id.messaging_audio_time);
    }
}
