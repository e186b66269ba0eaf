/*
 * Builds an account-picker dialog. Each account gets a row with an avatar, a name and an optional
 * subhead line, and accounts whose user has the NGO role are pushed to the top. When enabled, a
 * nested block of project or group associations follows each account, and an optional add-account
 * row closes the list. Callers must call addData, and normally setListeners and the flag setters,
 * before the dialog is shown. Rows pass their data to the shared click listeners through view
 * tags: the account under tag_account for user rows, and the association, token and endpoint for
 * project rows.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Models.ScAccountModel;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScAccountSwitchDialogFragment extends DialogFragment {

    /**
     * Holds the views of one freshly inflated widget_user_item row, so the row builders can fill
     * them in without repeated lookups.
     */
    static class ViewHolder{
        View row;
        ImageView icon;
        LinearLayout extra;
        TextView name;
        ImageView helperIcon;

        /**
         * Inflates a new detached TextView on each call, so every extra line added to a row is its
         * own view.
         */
        private TextView getExtraTextView(Context context){
            return (TextView) View.inflate(context, R.layout.widget_user_extra_item, null);
        }
    }
    /**
     * Stays null until addData runs, and onCreate treats a null value as a sign that the fragment
     * was recreated without its data.
     */
    private ArrayList<ScAccountModel> accounts;
    /**
     * These three flags default to false, so project rows, selecting the current user and the add
     * row are all off unless a setter turns them on.
     */
    private boolean showProjectAccounts;
    private boolean allowSelectCurrentUser;
    private boolean allowAddUser;
    private String title;

    private View.OnClickListener userOnClick;
    private View.OnClickListener projectOnClick;
    private View.OnClickListener addOnClick;
    /**
     * When this is null, the dialog gets no negative button.
     */
    private DialogInterface.OnClickListener cancelOnClick;

    /**
     * Must be called before the dialog is shown, because onCreateDialog iterates the list
     * directly. Only a reference to the list is kept.
     */
    public void addData(String title, ArrayList<ScAccountModel> accounts){
        this.title = title;
        this.accounts = accounts;
    }

    public void showProjectAccounts(boolean showProjectAccounts){
        this.showProjectAccounts = showProjectAccounts;
    }

    public void allowSelectCurrentUser(boolean allowSelectCurrentUser){
        this.allowSelectCurrentUser = allowSelectCurrentUser;
    }

    public void allowAddUser(boolean allowAddUser){
        this.allowAddUser = allowAddUser;
    }

    public void setListeners(View.OnClickListener userOnClick, View.OnClickListener projectOnClick, View.OnClickListener addOnClick, DialogInterface.OnClickListener cancelOnClick){
        this.userOnClick = userOnClick;
        this.projectOnClick = projectOnClick;
        this.addOnClick = addOnClick;
        this.cancelOnClick = cancelOnClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the framework (after a rotation, say), the dialog has lost its accounts and
        // listeners, which addData and setListeners gave it: it closes instead of showing.
        if (accounts == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The root view is inflated without a parent because the AlertDialog becomes its container
        // through setView.
        View rootView = inflater.inflate(R.layout.fragment_sc_account_switch_dialog, null);
        LinearLayout  fragmentLl = rootView.findViewById(R.id.fragment_sc_account_switch_dialog_ll_main);
        // Inflate and set the layout for the dialog

        for(ScAccountModel account: accounts){
            //users
            ScUserModel user = account.user;

            // NGO-role rows are inserted at index 0, so several of them end up in reverse order.
            // For example, accounts A(NGO), B, C(NGO) give the order C, A, B. The roles list must
            // not be null.
            if(user.roles.contains("NGO")){
                fragmentLl.addView(getUserRow(account,userOnClick),0);
            }else {
                fragmentLl.addView(getUserRow(account,userOnClick));
            }

            //projects
            if(showProjectAccounts){
                ArrayList<ScAssocsModel> assocs = user.assocs;
                // A user with no association list simply gets no project block.
                if (user.assocs != null) {
                    View container = inflater.inflate(R.layout.widget_sub_item_container, null);
                    LinearLayout ll = container.findViewById(R.id.widget_sub_item_container_ll);

                    //get project view
                    for (int i = 0; i < assocs.size(); i++) {
                        ScAssocsModel assoc = assocs.get(i);
                        // Only association types "P" and "G" are considered, compared null-safely.
                        // Entries without extra_detail are skipped because getProjectRow reads
                        // names and ids from that map.
                        if (StringUtils.nullSafeCharSequenceEquals(assoc.assoc_type,"P") || StringUtils.nullSafeCharSequenceEquals(assoc.assoc_type,"G")) {
                            if(assoc.extra_detail != null)
                                ll.addView(getProjectRow(assoc,account,projectOnClick));
                        }
                    }

                    //add project view if we have any projects to show
                    if (ll.getChildCount() > 0){
                        if(user.roles.contains("NGO")){
                            // Index 1 puts the block directly under the NGO row that was just
                            // inserted at index 0. For other accounts, appending places it right
                            // after their own appended row.
                            fragmentLl.addView(container,1);
                        }else {
                            fragmentLl.addView(container);
                        }
                    }

                }
            }


        }

        // This row is appended after every account and project block, so it always comes last.
        if(allowAddUser){
            fragmentLl.addView(getRow(getString(R.string.ADD_ACCOUNT), addOnClick));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        builder.setTitle(title);

        if (cancelOnClick != null){
            builder.setNegativeButton(R.string.COMMON_CANCEL_BUTTON, cancelOnClick);
        }

        return builder.create();
    }

    private View getUserRow(ScAccountModel account, View.OnClickListener onClickListener){
        ViewHolder viewHolder = getViewHolder();

        //set avatar
        ScMediaManager.setAvatar(viewHolder.icon, account.user);

        //set name
        String name = account.user.first_name == null && account.user.basic_info != null && account.user.basic_info.get(ScConstants.getUserLanguage()) != null ? account.user.basic_info.get(ScConstants.getUserLanguage()).name : ScStringManager.getUserFullName(account.user.first_name, account.user.last_name);
        // When first_name is null and basic_info has the user's language, that name is used.
        // Otherwise first and last name are combined.
        viewHolder.name.setText(name);

        //set extra line
        String extraText = ScUserUtils.getUserInformationSubhead(account.user);
        if(!TextUtils.isEmpty(extraText)){
            TextView extraTextView = viewHolder.getExtraTextView(getActivity());
            extraTextView.setText(extraText);
            viewHolder.extra.addView(extraTextView);
        }

        //set clickListener
        if(account.id == ScConstants.getLoggedInUserId() && !allowSelectCurrentUser){
            // The logged-in account gets a check mark and no listener unless
            // allowSelectCurrentUser is set, so tapping it does nothing.
            viewHolder.helperIcon.setVisibility(View.VISIBLE);
            viewHolder.helperIcon.setImageResource(R.drawable.ic_check_accent_24dp);
        }else {
            // Selectable rows carry their account under tag_account so that one shared listener
            // can tell which row was tapped.
            viewHolder.row.setTag(R.id.tag_account, account);
            ScMediaManager.setRippleBackground(viewHolder.row);
            viewHolder.row.setOnClickListener(onClickListener);
        }
        return viewHolder.row;
    }

    /**
     * Reads "project_name" as a String and "user_id" as a Double from the association's
     * extra_detail, so that map must hold a user_id.
     */
    private View getProjectRow(ScAssocsModel assoc, ScAccountModel parent_account, View.OnClickListener onClickListener){
        ViewHolder viewHolder = getViewHolder();

        //set icon
        String avatarText = (String) assoc.extra_detail.get("project_name");
        Double userIdNumber = (Double) assoc.extra_detail.get("user_id");

        // The avatar shows the first character of the project name, and a null name gives empty
        // avatar text.
        ScMediaManager.setAvatarWithoutProfilePicUri(viewHolder.icon, avatarText == null? "": avatarText.substring(0, 1));

        //set name
        viewHolder.name.setText(avatarText);

        //set clickListener
        String current_project_user_id = ScConstants.getLoggedInUser().project_user_id;
        // The parent account's numeric id is turned into a string so it can be compared with the
        // logged-in user's project_user_id.
        String account_project_user_it = String.valueOf(parent_account.id);

        // A project row is marked current only when both ids match. For example, user_id 12.0
        // becomes 12 and must equal the logged-in id 12, and account id 7 becomes "7" and must
        // equal project_user_id "7". Otherwise the row stays selectable.
        if(userIdNumber.intValue() == ScConstants.getLoggedInUserId() && StringUtils.nullSafeCharSequenceEquals(current_project_user_id,account_project_user_it) && !allowSelectCurrentUser){
            viewHolder.helperIcon.setVisibility(View.VISIBLE);
            viewHolder.helperIcon.setImageResource(R.drawable.ic_check_accent_24dp);
        }else {
            // The association, plus the parent account's token and API endpoint, are attached so
            // the project listener can act on behalf of that account.
            viewHolder.row.setTag(R.id.tag_assoc, assoc);
            viewHolder.row.setTag(R.id.tag_token, parent_account.token);
            viewHolder.row.setTag(R.id.tag_api_endpoint, parent_account.apiEndpoint);
            ScMediaManager.setRippleBackground(viewHolder.row);
            viewHolder.row.setOnClickListener(onClickListener);
        }

        return viewHolder.row;
    }

    /**
     * Builds a generic action row whose icon is a square "+" drawn in the accent colour, sized
     * like the user avatars.
     */
    private View getRow(String label,  View.OnClickListener onClickListener){
        ViewHolder viewHolder = getViewHolder();

        //set icon
        int size = Math.round(getActivity().getResources().getDimension(R.dimen.avatar_height_width_list));

        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .height(size)
                .width(size)
                .toUpperCase()
                .bold()
                .endConfig()
                .rect()
                .build("+", ScConstants.getAccentColor(getActivity()));

        viewHolder.icon.setImageDrawable(drawable);

        //set name
        viewHolder.name.setText(label);

        //set clickListener
        ScMediaManager.setRippleBackground(viewHolder.row);
        viewHolder.row.setOnClickListener(onClickListener);

        return viewHolder.row;
    }

    /**
     * Inflates a new row on every call with no recycling, so each row in the dialog is an
     * independent view.
     */
    private ViewHolder getViewHolder(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View row = inflater.inflate(R.layout.widget_user_item, null);
        ViewHolder temp = new ViewHolder();
        temp.row = row;
        temp.icon = row.findViewById(R.id.user_icon);
        temp.extra = row.findViewById(R.id.user_extra);
        temp.name = row.findViewById(R.id.user_name);
        temp.helperIcon = row.findViewById(R.id.user_helper_icon);
        return temp;
    }
}
