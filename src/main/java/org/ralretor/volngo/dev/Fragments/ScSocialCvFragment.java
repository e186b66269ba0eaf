/*
 * Draws a user's volunteering history as rows of a TableLayout: an optional add-hours row at the
 * top, then one block per year with a header row carrying the year's hour total above its job
 * rows, and finally a member-since row. The data arrives through setSocialCv before the view is
 * built, or is read back from the JSON that onSaveInstanceState writes when the fragment is
 * recreated. Each job row stores its ids and keys as view tags, and three click listeners read
 * those tags to open the request-hours screen or the job detail screen. They pass values through
 * the ScDataHolder singleton rather than Intent extras.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScRequestHoursActivity;
import org.ralretor.volngo.dev.Models.ScUserJobBioModel;
import org.ralretor.volngo.dev.Models.ScUserSocialCvModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScSocialCvFragment extends ScBaseFragment {

    /**
     * Assigned in onCreate; the cast requires the host activity to be a ScBaseActivity, and it
     * serves as the context for inflating rows and as the launcher for request-hours screens.
     */
    ScBaseActivity parentActivity;
    Context applicationContext;

    /**
     * Bundle keys for the two values that must survive recreation of the fragment.
     */
    private final String SOCIAL_CV = "SOCIAL_CV";
    private final String MEMBER_SINCE = "MEMBER_SINCE";

    TableLayout socialCvTableLayout;

    ScUserSocialCvModel socialCv;
    /**
     * Maps a year key to month keys to job lists; TreeMap keeps both levels sorted by key, so
     * index positions in keySet lists follow string order.
     */
    public TreeMap<String,TreeMap<String,ArrayList<ScUserJobBioModel>>> experiences;
    String memberSince;

    /**
     * Must be called before onCreateView runs, since the table is built only once from these
     * fields.
     */
    public void setSocialCv(ScUserSocialCvModel socialCv, String memberSince){ this.socialCv = socialCv; this.memberSince = memberSince; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScBaseActivity) getActivity();
        applicationContext = parentActivity.getApplicationContext();

        // A recreated fragment starts with null fields, so both values are read back from the
        // strings saved in onSaveInstanceState, with socialCv parsed from JSON.
        if (null != savedInstanceState) {
            socialCv = new GsonBuilder().create().fromJson(savedInstanceState.getString(SOCIAL_CV), ScUserSocialCvModel.class);
            memberSince = savedInstanceState.getString(MEMBER_SINCE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sc_social_cv, container, false);
        socialCvTableLayout = rootView.findViewById(R.id.fragment_sc_social_cv_tl_social_cv);

        // Added before any year block, so it stays the first child: every year block is inserted
        // at or after the child count measured after this row.
        if(ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn())
            socialCvTableLayout.addView(getAddHoursTableRow());
        experiences = socialCv != null ? socialCv.experiences : null;
        if (experiences != null){
            ArrayList months;
            String year,title;
            String totalyr;
            boolean isCurrent,ringsolid;
            double total;
            int lastrow;
            TreeMap<String,ArrayList<ScUserJobBioModel>> monthSet;
            ArrayList<ScUserJobBioModel> jobs;
            ScUserJobBioModel job;
            String end_date,job_name,company_name,status_msg,status,total_hours;
            Integer id, job_id;
            Boolean can_edit;
            String job_type,job_length;
            boolean show_collect_btn;
            String link_key;
            // Copied from the TreeMap's sorted keySet, so index i1 here names the same key order
            // the loop counts down through.
            ArrayList<String> sortedyears = new ArrayList<>(experiences.keySet());
            // Years are iterated newest first; each year's header row is inserted above its job rows
            for (int i1 = experiences.size()-1;i1 >= 0;--i1){
                // Child index where this year's block begins. For example, with the add-hours row
                // present, the first year gets lastrow 1: its rows are appended at 1, 2, 3, and
                // its header is then inserted at 1, shifting them down to 2, 3 and 4.
                lastrow = socialCvTableLayout.getChildCount();
                total = 0.0;
                monthSet = experiences.get(sortedyears.get(i1));
                // Raw list of the month keys in sorted order; entries are cast to String where
                // used.
                months = new ArrayList(monthSet.keySet());
                for (int i2 = monthSet.size()-1;i2 >= 0;--i2){
                    jobs = monthSet.get(months.get(i2));
                    // Jobs under a CUR month are walked backwards and each is inserted at lastrow,
                    // so each lands above the previous one. For jobs A, B, C the inserts run C, B,
                    // A, and the table reads A, B, C, with the current-job title on A because j
                    // reaches 0 last. These rows also sit above any rows this year already
                    // appended.
                    if (((String)months.get(i2)).startsWith("CUR")){
                        for (int j = jobs.size() - 1; j >= 0; j--) {
                            isCurrent = j == 0;
                            job = jobs.get(j);
                            if (isCurrent) {
                                title = getResources().getString(R.string.CV_CURRENT);
                                ringsolid = true;
                            } else {
                                title = null;
                                ringsolid = true;
                            }
                            // The row shows expected hours when present, but the year total below
                            // always adds total_hours. For example, expected "10" with actual "6"
                            // shows "10" on the row yet adds 6 to the total.
                            total_hours = job.total_expected_hours == null ? job.total_hours :  job.total_expected_hours;
                            total_hours += " " +getString(R.string.SOCIAL_CV_HOURS);
                            job_name = job.job_name;
                            company_name = job.ngo_name;
                            end_date = ScDateTimeManager.getSocialCvTimePeriod(getContext(), job.start_datetime, job.end_datetime);
                            status = job.status;
                            status_msg = job.status_msg;
                            id = job.id;
                            can_edit = job.can_edit;
                            job_id = job.job_id;
                            job_type = job.job_type;
                            job_length = job.job_length;
                            show_collect_btn = job.show_collect_btn;
                            link_key = job.link_key;
                            TableRow tableRowWithData = getTableRowWithData(id, title, total_hours, job_name, company_name, end_date, status, status_msg, ringsolid,can_edit, job_id, job_type, job_length, show_collect_btn, link_key);
                            socialCvTableLayout.addView(tableRowWithData, lastrow);
                            // Double.parseDouble throws if total_hours is null or not numeric,
                            // which aborts building the whole view.
                            total += Double.parseDouble(job.total_hours);
                        }
                    }
                else{
                    // Other months are appended in list order; only the first job carries a title,
                    // resolved from the month key as a string resource key.
                    for (int j=0;j<jobs.size();j++){
                        job = jobs.get(j);
                        if (j==0) {
                            title = ScStringManager.getStringResourceByKey(parentActivity,(String) months.get(i2));
                        }else
                            title = null;
                        total_hours = job.total_expected_hours == null ? job.total_hours :  job.total_expected_hours;
                        total_hours += " " +getString(R.string.SOCIAL_CV_HOURS);
                        job_name = job.job_name;
                        company_name = job.ngo_name;
                        end_date = ScDateTimeManager.getSocialCvTimePeriod(getContext(), job.start_datetime, job.end_datetime);
                        status = job.status;
                        status_msg = job.status_msg;
                        id = job.id;
                        can_edit = job.can_edit;
                        job_id = job.job_id;
                        job_type = job.job_type;
                        job_length = job.job_length;
                        show_collect_btn = job.show_collect_btn;
                        link_key = job.link_key;
                        ringsolid = true;
                        socialCvTableLayout.addView(getTableRowWithData(id, title, total_hours, job_name, company_name, end_date, status, status_msg, ringsolid,can_edit, job_id, job_type, job_length, show_collect_btn, link_key));
                        total += Double.parseDouble(job.total_hours);
                    }
                }
            }
                // The displayed year is the key without its first character.
                year = sortedyears.get(i1).substring(1);
                // Sums every job of the year across months; for example, jobs of 6 and 4.5 hours
                // give a total of 10.5, formatted by ScStringUtils.createString.
                totalyr = getString(R.string.TOTAL_HOURS) + ": " + ScStringUtils.createString(total) + " " + getString(R.string.SOCIAL_CV_HOURS);
                // Inserted at the block's start index, so the header sits above every row this
                // year added.
                socialCvTableLayout.addView(getYearTableRow(year, totalyr),lastrow);
            }
        }
        // The member-since row is always appended last, whether or not there are experiences;
        // memberSince must match this timestamp pattern.
        DateTime startDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(memberSince, "yyyy-MM-dd HH:mm:ss");
        String start_month = ScDateTimeManager.parseDateTimeToStringUsingPattern(startDate, "MMM");
        String title = getResources().getString(R.string.MEMBER_STARTED);
        String total_hours=null;
        String job_name = null;
        String end_date = ScDateTimeManager.getDate( getContext(), startDate);
        String status = null;
        String status_msg = null;
        boolean ringsolid = false;
        Integer id = null;
        Boolean can_edit= false;
        Integer job_id = null;
        String job_type = null;
        String job_length = null;
        boolean show_collect_btn = false;
        String link_key = null;
        // The arguments shift by position: the month abbreviation fills the month cell, the null
        // hours remove the hours cell, the title text fills the job title, and the null name
        // removes the NGO cell. With no edit or collect flag and a null job_id, the row gets the
        // row listener, and clicking it opens nothing.
        TableRow tableRowWithData = getTableRowWithData(id, start_month, total_hours, title, job_name, end_date, status, status_msg, ringsolid, can_edit, job_id, job_type, job_length, show_collect_btn,link_key);
        socialCvTableLayout.addView(tableRowWithData);
        return rootView;
    }


    private TableRow getYearTableRow(String year, String total){
        // Builds a year header row: the year goes in the title view and the formatted total in the
        // second line.
        TableRow tableRow = (TableRow) View.inflate(parentActivity, R.layout.table_row_sc_fragment_social_cv_year, null);

        TextView year_job_title = tableRow.findViewById(R.id.table_row_sc_social_cv_year_job_title);
        TextView year_ngo_name = tableRow.findViewById(R.id.table_row_sc_social_cv_year_ngo_name);

        year_job_title.setText(year);
        year_ngo_name.setText(total);

        return tableRow;
    }

    private TableRow getAddHoursTableRow(){
        // Tapping anywhere on this row opens the request-hours screen through
        // tableRowOnClickListener.
        TableRow tableRow = (TableRow) View.inflate(parentActivity, R.layout.table_row_sc_add_hours, null);
        tableRow.setOnClickListener(tableRowOnClickListener);
        return tableRow;
    }
    
    /**
     * The parameter named year carries the hours text. Null month, hours or NGO name removes that
     * view from its parent rather than leaving it blank, and the year view is always removed.
     */
    private TableRow getTableRowWithData(Integer id, String month, String year, String job_title, String ngo_name, String period, String status, String status_msg, boolean ringsolid, Boolean can_edit, Integer job_id,String job_type,String job_length, boolean show_collect_btn, String link_key){
        TableRow tableRow = (TableRow) View.inflate(parentActivity, R.layout.table_row_sc_fragment_social_cv, null);

        TextView table_row_month = tableRow.findViewById(R.id.table_row_sc_social_cv_month);
        TextView table_row_year = tableRow.findViewById(R.id.table_row_sc_social_cv_year);
        TextView table_row_job_title = tableRow.findViewById(R.id.table_row_sc_social_cv_job_title);
        TextView table_row_hours = tableRow.findViewById(R.id.table_row_sc_social_cv_hours);
        TextView table_row_ngo_name = tableRow.findViewById(R.id.table_row_sc_social_cv_ngo_name);
        TextView table_row_period = tableRow.findViewById(R.id.table_row_sc_social_cv_period);
        ImageView table_row_ring = tableRow.findViewById(R.id.table_row_sc_social_cv_ring);
        ImageView table_row_job_edit= tableRow.findViewById(R.id.table_row_sc_social_cv_job_edit);
        Button showCollectButton = tableRow.findViewById(R.id.table_row_sc_social_cv_job_collect);

        if (month == null)
            ((ViewGroup)table_row_month.getParent()).removeView(table_row_month);
        else
            table_row_month.setText(month);

        ((ViewGroup)table_row_year.getParent()).removeView(table_row_year);

        if (year == null)
            ((ViewGroup)table_row_hours.getParent()).removeView(table_row_hours);
        else
            table_row_hours.setText(year);

        // status_msg is a string resource key whose text follows the title after two spaces. For
        // title "Tutor" (5 chars) and message "Pending", the text is "Tutor  Pending" and spans 5
        // to 14 style the gap and the message in italic, thin, accent-coloured type.
        if (ScStringUtils.isNotEmpty(status_msg)){
            String text =  job_title + "  " + ScStringManager.getStringResourceByKey(parentActivity, status_msg);
            int start = job_title.length();
            int end = text.length();
            SpannableString spannableText = new SpannableString(text);
            spannableText.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 0);
            spannableText.setSpan(new TextAppearanceSpan(parentActivity,R.style.TextAppearance_AppCompat_Body1), start, end, 0);
            spannableText.setSpan(new TypefaceSpan("sans-serif-thin"), start, end, 0);
            spannableText.setSpan(new ForegroundColorSpan(ScConstants.getAccentColor(parentActivity)), start, end, 0);
            table_row_job_title.setText(spannableText);
        } else
            table_row_job_title.setText(job_title);

        if (ngo_name == null)
            ((ViewGroup)table_row_ngo_name.getParent()).removeView(table_row_ngo_name);
        else
            table_row_ngo_name.setText(ngo_name);

        table_row_period.setText(period);

        // A false ringsolid swaps in the solid ring drawable; true keeps whatever image the row
        // layout defines.
        if (!ringsolid)
            table_row_ring.setImageDrawable(ContextCompat.getDrawable(applicationContext, R.drawable.ic_social_cv_solid_ring_blue));

        // Exactly one click target is set per row, checked in this order: collect button, then
        // edit icon, then the whole row. Note tag_string holds link_key on the first two targets
        // but job_length on the row, which moves link_key to tag_object; each listener reads its
        // own layout.
        if (show_collect_btn){
            showCollectButton.setVisibility(View.VISIBLE);
            showCollectButton.setTag(R.id.tag_id,id);
            showCollectButton.setTag(R.id.tag_status,status);
            showCollectButton.setTag(R.id.tag_string,link_key);
            showCollectButton.setOnClickListener(editOnClickListener);
        }
        else if (ScBooleanUtils.isTrue(can_edit)){
            table_row_job_edit.setVisibility(View.VISIBLE);
            table_row_job_edit.setTag(R.id.tag_id,id);
            table_row_job_edit.setTag(R.id.tag_status,status);
            table_row_job_edit.setTag(R.id.tag_string,link_key);
            table_row_job_edit.setOnClickListener(editOnClickListener);
        } else {
            tableRow.setTag(R.id.tag_id,id);
            tableRow.setTag(R.id.tag_status,status);
            tableRow.setTag(R.id.tag_job,job_id);
            tableRow.setTag(R.id.tag_type,job_type);
            tableRow.setTag(R.id.tag_string,job_length);
            tableRow.setTag(R.id.tag_object,link_key);
            tableRow.setOnClickListener(rowOnClickListener);
        }
        return tableRow;
    }

    /**
     * The result of request code 2341 goes to the parent activity, since it, not this fragment,
     * starts the screen; no ScDataHolder values are set here.
     */
    View.OnClickListener tableRowOnClickListener = view -> {
            Intent intent = new Intent(parentActivity, ScRequestHoursActivity.class);
            parentActivity.startActivityForResult(intent, 2341);
    };

    View.OnClickListener rowOnClickListener = view -> {
            Integer job_id = null;
            String job_type = null;
            String job_length = null;
            Integer id = null;
            String status = null;
            String link_key = null;
            job_id = (Integer) view.getTag(R.id.tag_job);
            job_type = (String) view.getTag(R.id.tag_type);
            job_length = (String) view.getTag(R.id.tag_string);
            id = (Integer) view.getTag(R.id.tag_id);
            status = (String) view.getTag(R.id.tag_status);
            link_key = (String) view.getTag(R.id.tag_object);
            // A job whose type and length are both "S" opens the request-hours screen with its bio
            // id, status and link key. Any other job opens job details, but only with a non-null,
            // non-zero job_id.
            if ((ScStringUtils.equalsIgnoreCase(job_type, "S")) && (ScStringUtils.equalsIgnoreCase(job_length, "S"))){
                Intent intent = new Intent(parentActivity, ScRequestHoursActivity.class);
                ScDataHolder.getInstance().addData("DATA_BIO_ID",id);
                ScDataHolder.getInstance().addData("DATA_BIO_STATUS",status);
                ScDataHolder.getInstance().addData("DATA_LINK_KEY",link_key);
                parentActivity.startActivityForResult(intent, 2341);
            }else{
                if (job_id != null && job_id!=0){
                    Intent intent = new Intent(parentActivity, ScJobDetailActivity.class);
                    // The job id travels as a string through ScDataHolder's holder status rather
                    // than as an Intent extra.
                    ScDataHolder.getInstance().setHolderStatus(Integer.toString(job_id));
                    startActivity(intent);
                }
            }
    };

    /**
     * Shared by the collect button and the edit icon, both of which store id, status and link_key
     * under the same three tags.
     */
    View.OnClickListener editOnClickListener = view -> {
        Integer id = null;
        String status = null;
        String link_key = null;
        id = (Integer) view.getTag(R.id.tag_id);
        status = (String) view.getTag(R.id.tag_status);
        link_key = (String) view.getTag(R.id.tag_string);
        Intent intent = new Intent(parentActivity, ScRequestHoursActivity.class);
        ScDataHolder.getInstance().addData("DATA_BIO_ID",id);
        ScDataHolder.getInstance().addData("DATA_BIO_STATUS",status);
        ScDataHolder.getInstance().addData("DATA_LINK_KEY",link_key);
        parentActivity.startActivityForResult(intent, 2341);
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only socialCv and memberSince are saved; experiences is derived from socialCv again in
        // onCreateView.
        outState.putString(SOCIAL_CV, new GsonBuilder().create().toJson(socialCv));
        outState.putString(MEMBER_SINCE, memberSince);
    }
}
