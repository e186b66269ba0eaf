/*
 * Fills a grid of role tiles, each with an image, a title and a selection frame. The frame gets a
 * stroked border when the role's key_id is in interestedRoles. getView reuses convertView and
 * keeps its child views in a ViewHolder stored as the view's tag. Because views are reused, the
 * image, border and text are set on both branches to overwrite what an earlier role left. getItem
 * returns null and getItemId returns 0, so only the position identifies a tile.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.R;

public class ScRolesGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final ScSettingsDataModel[] roles;
    private ArrayList<String> interestedRoles;

    public ScRolesGridViewAdapter(Context context, ScSettingsDataModel[] roles, ArrayList<String> interestedRoles) {
        this.context = context;
        this.roles = roles;
        this.interestedRoles = interestedRoles;
    }

    @Override
    public int getCount() {
        return roles.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScSettingsDataModel role = roles[i];
        // contains matches exactly and is case-sensitive, and interestedRoles must not be null.
        boolean isRoleContain = interestedRoles.contains(role.key_id);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root, the layout_ attributes on the item layout's root element are not
            // applied.
            view = inflater.inflate(R.layout.widget_roles_item, null);

            ImageView roleImage = view.findViewById(R.id.roles_image);
            TextView roleText = view.findViewById(R.id.roles_text);
            View roleSelection = view.findViewById(R.id.roles_selection);

            view.setTag(new ViewHolder(roleImage, roleText, roleSelection));
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // role.media must not be null here, though its uri may be.
        if (role.media.uri != null) {
            Glide.with(context)
                    .load(role.media.uri)
                    .skipMemoryCache(true)
                    .into(holder.roleImage);
        } else {
            // Clearing cancels a load started for an earlier role on this reused view, and
            // blanking keeps that role's image from showing.
            Glide.clear(holder.roleImage);
            holder.roleImage.setImageDrawable(null);
        }

        if (isRoleContain) {
            GradientDrawable shape = new GradientDrawable();
            // A new drawable is built for each selected tile, with a 16-pixel stroke in the light
            // theme color.
            shape.setStroke(16, ContextCompat.getColor(context, R.color.sc_theme_color_light));

            holder.roleSelection.setBackground(shape);
        } else {
            // Removing the background is needed because a reused view may still carry another
            // role's border.
            holder.roleSelection.setBackground(null);
        }

        holder.roleText.setText(role.title);

        return view;
    }

    static class ViewHolder {
        private final ImageView roleImage;
        private final TextView roleText;
        private final View roleSelection;

        private ViewHolder(ImageView roleImage, TextView roleText, View roleSelection) {
            this.roleImage = roleImage;
            this.roleText = roleText;
            this.roleSelection = roleSelection;
        }
    }
}
