/*
 * Binds partner suppliers to cards with a banner, title, subtitle, HTML description and action
 * button. The description is always treated as HTML. It is wrapped in a page template, Base64
 * encoded and loaded into an ScWebView, whose reported content height then sets the view's height.
 * One shared listener handles button clicks and finds the supplier through the button's
 * R.id.tag_supplier tag. The list can be replaced, appended to, or changed at one position, and
 * each method sends the matching RecyclerView notification.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScRewardsSupplierModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.ScWebView;

/**
 * For partner supplier
 */
public class ScIncentiveSupplierRecyclerViewAdapter extends RecyclerView.Adapter<ScIncentiveSupplierRecyclerViewAdapter.ViewHolder> {

    private ArrayList<ScRewardsSupplierModel> items;
    private Context context;
    /**
     * One listener is shared by all rows; it reads the ScRewardsSupplierModel from the button tag
     * keyed by R.id.tag_supplier.
     */
    private View.OnClickListener supplierClick;

    public ScIncentiveSupplierRecyclerViewAdapter(Context context, ArrayList<ScRewardsSupplierModel> items, View.OnClickListener supplierClick) {
        this.context = context;
        this.items = items;
        this.supplierClick = supplierClick;
    }

    public void updateItems(ArrayList<ScRewardsSupplierModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Adds to the list already held and announces the new range starting at the old size. With 2
     * items and 4 appended, positions 2 to 5 are inserted.
     */
    public void appendItems(ArrayList<ScRewardsSupplierModel> items) {
        int current_size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(current_size, items.size());
    }

    public void updateItem(int position, ScRewardsSupplierModel item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_incentive_supplier, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final ViewHolder holder) {
        // A detached row's WebView is blanked and hidden. After rebinding, it becomes visible
        // again through refresh, which the content-height listener calls.
        holder.descWebView.loadUrl("about:blank");
        holder.descWebView.clearView();
        holder.descWebView.setVisibility(View.GONE);
    }

    private void refresh(final ViewHolder holder) {
        holder.descWebView.setVisibility(View.GONE);
        holder.descWebView.setVisibility(View.VISIBLE);

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh(holder);
            }
        }, 1000);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ScRewardsSupplierModel item = items.get(position);
        // An empty or null banner uri clears the pending Glide request and the image, so a
        // recycled card shows no old banner.
        if (!TextUtils.isEmpty(item.banner_media.uri)) {
            Glide.with(context).load(item.banner_media.uri).skipMemoryCache(true).into(holder.headerImageView);
        } else {
            Glide.clear(holder.headerImageView);
            holder.headerImageView.setImageDrawable(null);
        }
        holder.titleTextView.setText(item.title);
        holder.subtitleTextView.setText(item.subtitle);

        // display description
        holder.descTextView.setText(item.description);
        // Supplier description is HTML string
        String mimeType = "text/html";
        String encoding = "base64";
        // The same template as the reward cards fixes the viewport, colour and overflow. The
        // result is Base64 encoded to match the "base64" encoding given to loadData.
        String htmlDataString =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, shrink-to-fit=no\"><style> *{-webkit-touch-callout:none;-webkit-user-select:none} html { color:#616161; overflow: hidden; font-size: 89.25%} body { margin: 0px; overflow: hidden; }</style></head><body><div id=\"content\">"
                + item.description + "</div></body></html>";
        byte[] data = htmlDataString.getBytes();
        String base64 = Base64.encodeToString(data, Base64.NO_PADDING);

        // The WebView's layout height is set to the content height that ScWebView reports, so the
        // card grows to fit the supplier text.
        ScWebView.WebViewContentHeight webViewContentHeight = new ScWebView.WebViewContentHeight() {
            @Override
            public void updateContentHeight(int height) {
                ViewGroup.LayoutParams layoutParams = holder.descWebView.getLayoutParams();
                layoutParams.height = height;
                holder.descWebView.setLayoutParams(layoutParams);
                refresh(holder);
            }
        };
        holder.descWebView.setVerticalScrollBarEnabled(false);
        holder.descWebView.setChangeContentListener(webViewContentHeight, context);
        holder.descWebView.loadData(base64, mimeType, encoding);
        holder.descTextView.setVisibility(View.GONE);

        // The supplier is stored under a tag key rather than as the plain tag, so the shared
        // listener must read it with R.id.tag_supplier.
        holder.supplierButton.setTag(R.id.tag_supplier, item);
        // The button label comes from each supplier's button_text instead of a fixed string.
        holder.supplierButton.setText(item.button_text);
        holder.supplierButton.setOnClickListener(supplierClick);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerImageView;
        private TextView titleTextView;
        private TextView subtitleTextView;
        private TextView descTextView;
        private ScWebView descWebView;
        private Button supplierButton;

        private ViewHolder(View v) {
            super(v);

            headerImageView = v.findViewById(R.id.incentive_iv_header);
            titleTextView = v.findViewById(R.id.incentive_tv_title);
            subtitleTextView = v.findViewById(R.id.incentive_tv_subtitle);
            descTextView = v.findViewById(R.id.incentive_tv_desc);
            descWebView = v.findViewById(R.id.incentive_wv_desc);
            supplierButton = v.findViewById(R.id.incentive_btn_supplier);
        }
    }

}
