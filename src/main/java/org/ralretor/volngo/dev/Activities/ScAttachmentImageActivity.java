/*
 * Opens one image from a URL over the whole screen. start() puts the URL into the intent, and
 * onCreate loads it with Glide and closes the screen on a tap.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.ralretor.volngo.dev.R;

/**
 * Shows one image, such as a chat's photo or an event's picture, on its own over the whole screen.
 * A tap closes it.
 */
public class ScAttachmentImageActivity extends ScBaseActivity {

    private static final String EXTRA_URL = "EXTRA_URL";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ScAttachmentImageActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs a new task; without this flag startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_attachment_image);
        // rootView is the base class's fallback view for dismissKeyboard.
        rootView = findViewById(R.id.activity_sc_attachment_image_root);

        ImageView imageView = findViewById(R.id.activity_sc_attachment_image_iv);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_URL)).into(imageView);
        imageView.setOnClickListener(v -> finish());
    }
}
