/*
 * Keeps an ordered list of image files and shows each one as a centre-cropped thumbnail with its
 * own remove control. Both add and remove go through onChanged. onChanged refreshes the attached
 * list view and then reports the new size to the optional listener, so callers never notify it
 * themselves. A tap on a row's remove icon calls remove for the file bound to that row.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.R;

/**
 * The image files waiting to be sent with the next chat message, shown as thumbnails with a
 * remove button each (see Views/AttachmentPreviewAdapterView). The listener hears the new count
 * after every add and remove.
 */
public class AttachmentPreviewAdapter extends BaseAdapter {

    public interface OnAttachmentCountChangedListener {
        void onAttachmentCountChanged(int count);
    }

    private final Context context;
    private final OnAttachmentCountChangedListener listener;
    private final List<File> files = new ArrayList<>();

    public AttachmentPreviewAdapter(Context context, OnAttachmentCountChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy, so changing it directly skips both the refresh and the
     * count callback.
     */
    public List<File> getList() {
        return files;
    }

    /**
     * A null file (an image that could not be prepared) is not added.
     */
    public void add(File file) {
        if (file == null) return;
        files.add(file);
        onChanged();
    }

    public void remove(File file) {
        // List.remove matches by File.equals and removes only the first match. An absent file
        // changes nothing and sends no callback, and a file added twice needs two removes.
        if (files.remove(file)) {
            onChanged();
        }
    }

    private void onChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onAttachmentCountChanged(files.size());
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.widget_attachment_preview_item, parent, false);
        }
        final File file = files.get(position);

        ImageView imageView = view.findViewById(R.id.widget_attachment_preview_item_iv_image);
        Glide.with(context).load(file).centerCrop().into(imageView);

        ImageView removeImageView = view.findViewById(R.id.widget_attachment_preview_item_iv_remove);
        // The click listener is set again on every bind because a recycled row may have shown
        // another file; the lambda captures this row's file.
        removeImageView.setOnClickListener(v -> remove(file));

        return view;
    }
}
