/*
 * Binds reward items to cards with a banner, title, rate, description, stock line and redeem
 * button. A description arrives either as an HTML string, which is rendered in an ScWebView sized
 * to its content, or as a list of strings, which is rendered as bullet points in a TextView. A
 * single shared click listener handles redeeming. It finds the reward through the button's tag,
 * which each bind sets. The list can be replaced, appended to, or changed at one position, and
 * each method sends the matching RecyclerView notification.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.Models.ScRewardsItemModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.ScWebView;

public class ScIncentiveItemRecyclerViewAdapter extends RecyclerView.Adapter<ScIncentiveItemRecyclerViewAdapter.ViewHolder> {

    private ArrayList<ScRewardsItemModel> items;
    private Context context;
    /**
     * One listener is shared by all rows; it tells rows apart by the ScRewardsItemModel stored as
     * the redeem button's tag.
     */
    private View.OnClickListener redeemClick;

    public ScIncentiveItemRecyclerViewAdapter(Context context, ArrayList<ScRewardsItemModel> items, View.OnClickListener redeemClick) {
        this.context = context;
        this.items = items;
        this.redeemClick = redeemClick;
    }

    public void updateItems(ArrayList<ScRewardsItemModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Adds to the list already held, so the caller's original list grows as well. With 5 items and
     * 3 appended, positions 5 to 7 are announced as inserted.
     */
    public void appendItems(ArrayList<ScRewardsItemModel> items) {
        int current_size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(current_size, items.size());
    }

    /**
     * Replaces and rebinds a single row; position must lie within the current list.
     */
    public void updateItem(int position, ScRewardsItemModel item) {
        items.set(position, item);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_incentive_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull final ViewHolder holder) {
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
        final ScRewardsItemModel item = items.get(position);
        // An empty or null uri clears any pending Glide load and the drawable, so a recycled card
        // does not keep the previous banner.
        if (!TextUtils.isEmpty(item.banner_media.uri)) {
            Glide.with(context).load(item.banner_media.uri).skipMemoryCache(true).into(holder.headerImageView);
        } else {
            Glide.clear(holder.headerImageView);
            holder.headerImageView.setImageDrawable(null);
        }
        holder.titleTextView.setText(item.title);
        holder.rateTextView.setText(item.redemption_rate_desc);
        // The type check covers both shapes of description. If it is neither a String nor a List,
        // both description views keep whatever visibility the last bind gave them.
        if (item.description instanceof String) {
            String mimeType = "text/html";
            String encoding = "base64";
            String htmlDataString =
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, shrink-to-fit=no\"><style> *{-webkit-touch-callout:none;-webkit-user-select:none} html { color:#616161; overflow: hidden; font-size: 89.25%} body { margin: 0px; overflow: hidden; }</style></head><body><div id=\"content\">"
                    + (String) item.description + "</div></body></html>";
            byte[] data = htmlDataString.getBytes();
            // The page is wrapped in a fixed viewport, colour and no-scroll template, then Base64
            // encoded to match the "base64" encoding passed to loadData.
            String base64 = Base64.encodeToString(data, Base64.NO_PADDING);

            // When ScWebView reports the rendered content height, the WebView's layout height is
            // set to that value so the card fits the text without inner scrolling.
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
        } else if (item.description instanceof List) {
            ArrayList<String> descriptions = (ArrayList<String>) item.description;
            // See the "description" field in the ScReward model,
            // descriptions can be a string or an array of string, so you need to handle both cases
            CharSequence sequence = "";
            // A newline is appended to every entry except the last. The bullet span covers only
            // the entry's own characters. For ["A", "B"], the text is "A\nB" with two bullets and
            // no trailing blank line.
            for(int i = 0; i<descriptions.size(); i++){
                SpannableString spannableString;
                if(i < descriptions.size()-1){
                    spannableString = new SpannableString(descriptions.get(i) + "\n");
                }else{
                    spannableString = new SpannableString(descriptions.get(i));
                }
                spannableString.setSpan(new BulletSpan(16), 0, descriptions.get(i).length(), 0);
                sequence = TextUtils.concat(sequence, spannableString);
            }
            holder.descTextView.setText(sequence);
            holder.descTextView.setVisibility(View.VISIBLE);
            holder.descWebView.setVisibility(View.GONE);
        }
        // A null show_stock counts as false and hides the stock line. When it is shown, zero
        // quantity gives the red out-of-stock text; otherwise the in-stock label is followed by
        // the quantity, for example ": 12".
        if(item.show_stock != null && item.show_stock){
            if(item.available_qty == 0){
                holder.availableQtyTextView.setVisibility(View.VISIBLE);
                holder.availableQtyTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_red));
                holder.availableQtyTextView.setText(R.string.REDEMPTION_OUT_OF_STOCK);
            }else{
                holder.availableQtyTextView.setVisibility(View.VISIBLE);
                holder.availableQtyTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
                holder.availableQtyTextView.setText(context.getResources().getString(R.string.REDEMPTION_IN_STOCK) + ": " + item.available_qty);
            }
        }else{
            holder.availableQtyTextView.setVisibility(View.GONE);
        }
        // The item is tagged on every bind so the shared listener acts on the reward this recycled
        // holder now shows.
        holder.redeemButton.setTag(item);
        holder.redeemButton.setOnClickListener(redeemClick);
        // A null can_redeem leaves the button enabled.
        if(item.can_redeem == null){
            holder.redeemButton.setEnabled(true);
        }else{
            holder.redeemButton.setEnabled(item.can_redeem);
        }
        // The message line is shown only for a non-null, non-empty text.
        holder.redeemMessageTextView.setVisibility(item.can_redeem_message != null && !item.can_redeem_message.isEmpty()?View.VISIBLE:View.GONE);
        holder.redeemMessageTextView.setText(item.can_redeem_message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView headerImageView;
        private TextView titleTextView;
        private TextView rateTextView;
        private TextView descTextView;
        private ScWebView descWebView;
        private Button redeemButton;
        private TextView redeemMessageTextView;
        private TextView availableQtyTextView;

        private ViewHolder(View v) {
            super(v);

            headerImageView = v.findViewById(R.id.incentive_iv_header);
            titleTextView = v.findViewById(R.id.incentive_tv_title);
            rateTextView = v.findViewById(R.id.incentive_tv_rate);
            descTextView = v.findViewById(R.id.incentive_tv_desc);
            descWebView = v.findViewById(R.id.incentive_wv_desc);
            redeemButton = v.findViewById(R.id.incentive_btn_redeem);
            redeemMessageTextView = v.findViewById(R.id.incentive_tv_can_redeem);
            availableQtyTextView = v.findViewById(R.id.incentive_tv_available_qty);
        }
    }

}
