/*
 * Builds Android form widgets from a field-definition model keyed by field title, choosing each
 * widget from its field's type string, and collects the answers. Every widget writes its value
 * into extraData and, where tracked, its validity into extrasAreValid. selectedExtrasAreValid and
 * getExtraDetailData read those maps back when the form is checked or submitted. The
 * BehaviorSubject data$ carries shared values: choosing a suggestion or option pushes autofill
 * values into its map, and each subscribed widget reloads its own entry. Dependent fields render
 * recursively through getViewWithField, array rows get child instances whose answers and checks
 * are merged in, and file picks return through onActivityResult, which the host must forward.
 */
package org.ralretor.volngo.dev.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.hootsuite.nachos.NachoTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScWebViewActivity;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScDynamicFormEvent;
import org.ralretor.volngo.dev.Fragments.ScBaseFragment;
import org.ralretor.volngo.dev.Http.ScAjaxAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Interfaces.ScOnBringChildrenInterface;
import org.ralretor.volngo.dev.Models.ScAjaxResponseDataModel;
import org.ralretor.volngo.dev.Models.ScAjaxResponseModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScFormFieldModel;
import org.ralretor.volngo.dev.Models.ScJobsQueryResponseModel;
import org.ralretor.volngo.dev.Views.ClickToSelectDateEditText;
import org.ralretor.volngo.dev.Views.ClickToSelectDateTimeEditText;
import org.ralretor.volngo.dev.Views.ClickToSelectEditText;
import org.ralretor.volngo.dev.Views.ClickToSelectFileEditText;
import org.ralretor.volngo.dev.Views.ClickToSelectMultiEditText;
import org.ralretor.volngo.dev.Views.CustomTextInputLayout;

/**
 * Gson decodes nested JSON into LinkedTreeMap and ArrayList values, which the methods below cast
 * to generic types, so unchecked-cast warnings are suppressed for the whole class instead of at
 * each cast.
 */
@SuppressWarnings("unchecked")
public class ScDynamicFormUtils {
    public static final String APPLY_BY_GROUP_FIELDS_PREFIX = "group_sc_";
    public static final String APPLY_BY_GROUP_FIELD_TITLE = "apply_by_group";
    public static final String GROUP_LAST_NAME_FIELD_TITLE = "group_sc_last_name";
    public static final String CHILD_VOLUNTEER_WORK_FIELD_TITLE = "child_volunteer_work";
    public static final String PARENTAL_CONSENT_FIELD_TITLE = "parental_consent";
    /**
     * Style tokens are matched against field.style split on "|", so a style such as
     * "image|signature" carries several tokens at once. The "signature" token turns a file field
     * into a drawing pad instead of a file chooser.
     */
    public static final String SIGNATURE_STYLE_FILE_FORM_FIELD = "signature";
    /**
     * Image style on a file field shows a preview of an already saved answer, but only when that
     * answer is a network URL.
     */
    public static final String IMAGE_STYLE_FILE_FORM_FIELD = "image";
    /**
     * Array fields whose style includes this token hide the "1.", "2." labels in front of their
     * rows, both when rows are added and after deletions renumber them.
     */
    public static final String UNORDERED_STYLE_ARRAY_FORM_FIELD = "unordered";
    /**
     * Serves as both key and label of the extra option appended last to mc and msel fields whose
     * allowOther is set. When it is chosen in an mc field, the value reported by the edit text is
     * stored instead of this key.
     */
    public static final String SC_OTHER = "SC_OTHER";
    /**
     * Msel fields whose style includes this token show their chosen labels as a numbered list
     * rather than a plain comma-separated one.
     */
    public static final String RANKING_STYLE_MSEL_FORM_FIELD = "ranking";
    /**
     * Request code that onActivityResult requires before it accepts a picked file; results with
     * any other code only clear the pending upload title.
     */
    public static final int FILE_SELECT_CODE = 12;
    /**
     * Context for inflating every layout, resolving string resources, starting the web view
     * activity, showing dialogs and toasts, and checking which view has focus.
     */
    private ScBaseActivity activity;
    /**
     * Handed to file inputs and child instances, and supplies compositeDisposable, which receives
     * every data$ subscription and every network request made here, so all of them can be disposed
     * together with the fragment.
     */
    private ScBaseFragment fragment;
    /**
     * Title of the file field whose chooser was opened last. onActivityResult uses it to decide
     * which field the picked file belongs to and resets it to null on every path, so a result can
     * only be applied once.
     */
    private String currentFileUploadFieldTitle;
    /**
     * Answers keyed by field title: Strings for text, dates and mc choices, Booleans for
     * checkboxes and tf groups, lists for msel, tag and array fields, and base64 text for newly
     * picked files and signatures. getExtraDetailData returns this same map.
     */
    private HashMap<String, Object> extraData = new HashMap<>();
    /**
     * Validity per tracked field. Insertion order is kept so selectedExtrasAreValid reports the
     * earliest created invalid field first. Mandatory fields enter as false when built; optional
     * ones usually enter only once edited, and hidden dependents are removed so they stop blocking
     * validation.
     */
    private LinkedHashMap<String, Boolean> extrasAreValid = new LinkedHashMap<>();
    /**
     * Localized error text per mandatory field, resolved once from the field's string-resource key
     * when the widget is built and then shown both inline and in the validation dialog.
     */
    private HashMap<String, String> extraErrors = new HashMap<>();
    /**
     * Child instances per array field, one per row, kept in the same order as the row views;
     * removeArrayDependencyInputs removes a child at the index of the deleted row view and relies
     * on that alignment.
     */
    private HashMap<String, ArrayList<ScDynamicFormUtils>> extraDynamicFormUtils = new HashMap<>();
    /**
     * Input layouts that selectedExtrasAreValid marks with an error and focuses. File fields are
     * stored here whether mandatory or not, because onActivityResult and the removal callback also
     * work with their layout.
     */
    private HashMap<String, TextInputLayout> extraTextInputs = new HashMap<>();
    /**
     * Checkboxes of mandatory checkbox fields, kept so selectedExtrasAreValid can mark and focus
     * an unchecked one.
     */
    private HashMap<String, CheckBox> extraCheckBoxes = new HashMap<>();
    /**
     * Outer layouts of file fields, which onActivityResult searches for the text box and view
     * button, plus the row containers of array fields.
     */
    private HashMap<String, LinearLayout> extraLinearLayouts = new HashMap<>();
    /**
     * Tag inputs by title. Chips are not copied into extraData while typing; getExtraDetailData
     * reads them from here when the answers are collected.
     */
    private HashMap<String, NachoTextView> extraChipInputs = new HashMap<>();
    private ScExtraFieldsModel extraFields;
    private LinkedHashMap<String, Object> applicationData;
    /**
     * Shared autofill channel. It starts with an empty map, and writers mutate the map from
     * getValue() and re-emit it, so entries accumulate across emissions. Being a BehaviorSubject,
     * it hands the latest map to each widget the moment that widget subscribes.
     */
    private BehaviorSubject<HashMap<String, Object>> data$ = BehaviorSubject.createDefault(new HashMap<>());
    private ScOnBringChildrenInterface onBringChildrenListener;
    /**
     * Read while each widget is built and combined with field.disabled; array rows pass the
     * combined value on to their child instances.
     */
    private boolean enabled = true;

    /**
     * Only stores its arguments; no views exist until getViewWithField or appendSection is called.
     * applicationData may be null, meaning there are no saved answers to prefill from.
     */
    public ScDynamicFormUtils(ScBaseActivity activity, ScBaseFragment fragment, ScExtraFieldsModel extraFields, LinkedHashMap<String, Object> applicationData, ScOnBringChildrenInterface onBringChildrenListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.extraFields = extraFields;
        this.applicationData = applicationData;
        this.onBringChildrenListener = onBringChildrenListener;
    }

    /**
     * Replaces the saved answers used for prefilling. Widgets already built keep what they loaded,
     * so this must run before the views are requested.
     */
    public void setApplicationData(LinkedHashMap<String, Object> applicationData) {
        this.applicationData = applicationData;
    }

    /**
     * Only widgets built after this call see the new value; existing widgets keep the enabled
     * state they were given.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the widget for one field title, or null when the title is unknown, its type is not
     * listed, or its type is "hidden", whose value is kept without a view. Every caller here skips
     * null results. Building also registers validity and subscriptions for the field, so building
     * a title twice gives two live widgets writing the same extraData key.
     */
    public View getViewWithField(String fieldTitle) {
        ScFormFieldModel field = extraFields.Fields.get(fieldTitle);
        if (field == null) {
            return null;
        }
        // Type matching ignores case. The InputType passed to appendTextInput also selects its
        // validation branch, so each text-like type must keep a distinct value: "integer" (plain
        // number class) is checked with isNumeric, while "number" (decimal and signed flags added)
        // is checked with isNumber.
        switch (field.type.toLowerCase()) {
            case "text":
                return appendTextInput(fieldTitle, field, InputType.TYPE_CLASS_TEXT);
            case "integer":
                return appendTextInput(fieldTitle, field, InputType.TYPE_CLASS_NUMBER);
            case "mtext":
                return appendTextInput(fieldTitle, field, InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            case "number":
                return appendTextInput(fieldTitle, field, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            case "password":
                return appendTextInput(fieldTitle, field, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            case "email":
                return appendTextInput(fieldTitle, field, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            case "url":
                return appendTextInput(fieldTitle, field, InputType.TYPE_TEXT_VARIATION_URI);
            case "date":
                return appendDateInput(fieldTitle, field);
            case "datetime":
                return appendDateTimeInput(fieldTitle, field);
            case "checkbox":
                return appendCheckboxInput(fieldTitle, field);
            case "mc":
                return appendMcInput(fieldTitle, field);
            case "msel":
                return appendMselInput(fieldTitle, field);
            case "file":
                // An empty style yields no tokens. Otherwise a "signature" token among the
                // "|"-separated ones gives a drawing pad, and anything else gives the regular file
                // chooser, not opened automatically.
                ArrayList<String> styles = !ScStringUtils.isNotEmpty(field.style) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ScStringUtils.splitByWholeSeparator(field.style, "|")));
                return styles.contains(SIGNATURE_STYLE_FILE_FORM_FIELD) ?
                        appendFileInputSignature(fieldTitle, field) : appendFileInput(fieldTitle, field, false);
            case "tf":
                return appendTfInput(fieldTitle, field);
            case "group":
                return appendGroup(fieldTitle, field);
            case "hidden":
                return appendHiddenInput(fieldTitle, field);
            case "array":
                return appendArrayInput(fieldTitle, field);
            case "tags":
                return appendTagsInput(fieldTitle, field);
            default:
                return null;
        }
    }

    /**
     * Picks the hint for the user's language and converts its HTML into styled text. Returns null
     * when there is no hint map or no entry for that language, which leaves the helper text empty.
     */
    private Spanned getHint(HashMap<String, String> hint) {
        return ((hint == null) || (hint.get(ScConstants.getUserLanguage()) == null)) ? null :
                ScDataManager.getSpannedFromHtmlString(hint.get(ScConstants.getUserLanguage()));
    }

    /**
     * Builds an auto-complete text input. The text watcher keeps extraData and extrasAreValid
     * current on every change, including programmatic ones; a data$ subscription writes autofilled
     * values into the box; suggestions come from doTextQuery when values_source is set, and
     * picking one autofills other fields. A saved answer wins over the field default for the first
     * value.
     */
    private View appendTextInput(String fieldTitle, ScFormFieldModel field, int inputType) {
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) View.inflate(activity,
                R.layout.widget_form_text_item, null);
        // Mandatory inputs start invalid and are kept for focusing by selectedExtrasAreValid;
        // optional ones get a validity entry only when the watcher first runs.
        if (field.mandatory) {
            extraTextInputs.put(fieldTitle, textInputLayout);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        AutoCompleteTextView editText = (AutoCompleteTextView) textInputLayout.findViewById(R.id.form_text_et);
        String desc = field.desc.get(ScConstants.getUserLanguage());
        // The hint is the description for the user's language, passed along with the mandatory
        // flag.
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        textInputLayout.setHelperText(getHint(field.hint));
        editText.setInputType(inputType);
        editText.setRawInputType(inputType);
        // Suggestions can drop down after a single typed character.
        editText.setThreshold(1);
        // The view id is derived from the field title, so the same title yields the same id every
        // time the form is rebuilt.
        editText.setId(fieldTitle.hashCode());
        // Compared by exact value, so only "mtext" fields get top-aligned multi-line text and only
        // "password" fields get the visibility toggle.
        if (inputType == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            editText.setGravity(Gravity.TOP);
            editText.setSingleLine(false);
        } else if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            textInputLayout.setPasswordVisibilityToggleEnabled(true);
        }
        // The adapter starts empty and is refilled in place by doTextQuery. It holds the response
        // rows themselves, so a click can read the chosen row's fields.
        ArrayAdapter<ScAjaxResponseDataModel> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        editText.setAdapter(adapter);
        // Choosing a suggestion fills other fields. For each autofill pair the key is the form
        // field to fill and the value is a column name in the row; matching ignores case and a
        // later matching column wins. With {"city": "CityName"} and row fields {"cityname": "A1"},
        // "A1" goes under "city". A missing or null column gives null.
        editText.setOnItemClickListener((parent, view, position, id) -> {
            ScAjaxResponseDataModel ajaxRowData = adapter.getItem(position);
            if ((ajaxRowData == null) || (ajaxRowData.fields == null)) {
                return;
            }
            // The map returned by getValue is the one held by the subject; it is changed in place
            // and re-emitted, so earlier autofill entries stay and are delivered again with this
            // emission.
            HashMap<String, Object> outGoingData = data$.getValue();
            for (Map.Entry<String, String> entry : field.autofill.entrySet()) {
                Object value = null;
                for (String key : ajaxRowData.fields.keySet()) {
                    if (ScStringUtils.equalsIgnoreCase(key, entry.getValue())) {
                        if (ajaxRowData.fields.get(key) != null) {
                            value = ajaxRowData.fields.get(key);
                        }
                    }
                }
                outGoingData.put(entry.getKey(), value);
            }
            data$.onNext(outGoingData);
        });
        // Disabled either by the whole form or by the field itself.
        textInputLayout.setEnabled(enabled && !field.disabled);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reacts to typing only while this box has focus, so text set by prefill or data$
                // neither posts a change event nor starts a suggestion query. The extraData and
                // validity updates below still run for every change.
                if (activity.getCurrentFocus() == editText) {
                    EventBus.getDefault().post(new ScDynamicFormEvent(
                            ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                            fieldTitle));
                    if (ScStringUtils.isNotEmpty(field.values_source)) {
                        doTextQuery(adapter, charSequence.toString(), field.values_source,
                                field.autofill, field.autofill_display, field.values_source_body,
                                field.autofill_reset);
                    }
                }
                // Even an empty text is stored, so a cleared optional field is sent as an empty
                // string rather than left out.
                extraData.put(fieldTitle, charSequence.toString());
                // An empty box is invalid only for mandatory fields; optional ones clear any
                // error, get their hint back and count as valid.
                if (charSequence.length() <= 0) {
                    if (field.mandatory) {
                        textInputLayout.setError(extraErrors.get(fieldTitle));
                        extrasAreValid.put(fieldTitle, false);
                    } else {
                        textInputLayout.setErrorEnabled(false);
                        if (!textInputLayout.isHelperTextEnabled()) {
                            textInputLayout.setHelperText(getHint(field.hint));
                        }
                        extrasAreValid.put(fieldTitle, true);
                    }
                } else {
                    // The branch is chosen by the exact InputType given at creation. Text,
                    // password and multi-line accept any non-empty text; the number types need
                    // their helper checks; URLs must match the web-URL pattern or pass isNA;
                    // emails must match the e-mail pattern. A failure shows its message and marks
                    // the field invalid, even when the field is optional.
                    switch (inputType) {
                        case InputType.TYPE_CLASS_TEXT:
                            textInputLayout.setErrorEnabled(false);
                            if (!textInputLayout.isHelperTextEnabled()) {
                                textInputLayout.setHelperText(getHint(field.hint));
                            }
                            extrasAreValid.put(fieldTitle, true);
                            break;
                        case (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD):
                            textInputLayout.setErrorEnabled(false);
                            if (!textInputLayout.isHelperTextEnabled()) {
                                textInputLayout.setHelperText(getHint(field.hint));
                            }
                            extrasAreValid.put(fieldTitle, true);
                            break;
                        case (InputType.TYPE_CLASS_NUMBER):
                            if (ScStringUtils.isNumeric(charSequence.toString())) {
                                textInputLayout.setErrorEnabled(false);
                                if (!textInputLayout.isHelperTextEnabled()) {
                                    textInputLayout.setHelperText(getHint(field.hint));
                                }
                                extrasAreValid.put(fieldTitle, true);
                            } else {
                                textInputLayout.setError(activity.getString(R.string.ERROR_INVALID_NUMBER));
                                extrasAreValid.put(fieldTitle, false);
                            }
                            break;
                        case (InputType.TYPE_TEXT_VARIATION_URI):
                            if (Patterns.WEB_URL.matcher(charSequence).matches() || ScStringUtils.isNA(charSequence)) {
                                textInputLayout.setErrorEnabled(false);
                                if (!textInputLayout.isHelperTextEnabled()) {
                                    textInputLayout.setHelperText(getHint(field.hint));
                                }
                                extrasAreValid.put(fieldTitle, true);
                            } else {
                                textInputLayout.setError(activity.getString(R.string.INVALID_URL));
                                extrasAreValid.put(fieldTitle, false);
                            }
                            break;
                        case (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS):
                            if (Patterns.EMAIL_ADDRESS.matcher(charSequence).matches()) {
                                textInputLayout.setErrorEnabled(false);
                                if (!textInputLayout.isHelperTextEnabled()) {
                                    textInputLayout.setHelperText(getHint(field.hint));
                                }
                                extrasAreValid.put(fieldTitle, true);
                            } else {
                                textInputLayout.setError(activity.getString(R.string.ERROR_INVALID_EMAIL));
                                extrasAreValid.put(fieldTitle, false);
                            }
                            break;
                        case (InputType.TYPE_TEXT_FLAG_MULTI_LINE):
                            textInputLayout.setErrorEnabled(false);
                            if (!textInputLayout.isHelperTextEnabled()) {
                                textInputLayout.setHelperText(getHint(field.hint));
                            }
                            extrasAreValid.put(fieldTitle, true);
                            break;
                        case (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED):
                            if (ScStringUtils.isNumber(charSequence.toString())) {
                                textInputLayout.setErrorEnabled(false);
                                if (!textInputLayout.isHelperTextEnabled()) {
                                    textInputLayout.setHelperText(getHint(field.hint));
                                }
                                extrasAreValid.put(fieldTitle, true);
                            } else {
                                textInputLayout.setError(activity.getString(R.string.ERROR_INVALID_NUMBER));
                                extrasAreValid.put(fieldTitle, false);
                            }
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Reloads the box from autofill. A missing or null entry leaves the box as it is, while an
        // empty value clears it. setText runs the watcher, so validity and extraData are
        // recomputed from the new text.
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    editText.setText(handleTextInputData(fieldTitle, outGoingData.get(fieldTitle)));
                } else {
                    editText.setText("");
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // Prefill runs after the watcher is attached. handleTextInputData first marks the field
        // valid, then setText triggers the watcher, which re-validates, so a saved "abc" in an
        // email field ends up invalid.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            editText.setText(handleTextInputData(fieldTitle, applicationData.get(fieldTitle)));
        } else if (ScObjectUtils.isNotEmpty(field.defaultValue)) {
            editText.setText(handleTextInputData(fieldTitle, field.defaultValue));
        }
        return textInputLayout;
    }

    /**
     * Requests suggestions for a text field and fills the adapter with the result rows. The typed
     * query becomes the last path segment only when the source ends with "/": source "api/cities/"
     * with query "pa" gives "api/cities/pa", while "/api/search" becomes "api/search" and carries
     * no query in the path.
     */
    private void doTextQuery(ArrayAdapter<ScAjaxResponseDataModel> adapter, String query,
                             String registry, HashMap<String, String> fieldsToFill, ArrayList<String> fieldsToDisplay,
                             HashMap<String, String> fieldsForBody, ArrayList<String> fieldsToReset) {
        String url;
        if (registry.endsWith("/")) {
            url = registry + query;
        } else {
            url = registry;
        }
        // Retrofit resolves a path starting with "/" against the host root rather than the base
        // URL's path, so the leading slash is dropped.
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        // The body's "fields" entry lists the row columns the autofill map reads, taken from its
        // values.
        HashMap body = new HashMap<>();
        if (fieldsToFill != null) {
            body.put("fields", new ArrayList<>(fieldsToFill.values()));
        }
        if (fieldsForBody != null) {
            // Each pair maps a form field title to a body key holding that field's current answer:
            // {"country": "country_code"} sends country_code with extraData's "country" value, or
            // null when it is unanswered.
            for (String key : fieldsForBody.keySet()) {
                body.put(fieldsForBody.get(key), extraData.get(key));
            }
        }
        // Before the request, each listed field is set back to its default and emitted. A field
        // without a default gets null, which the visible widgets ignore, so mainly fields with
        // defaults change. Every listed title must exist in extraFields.Fields.
        if (fieldsToReset != null) {
            HashMap<String, Object> outGoingData = data$.getValue();
            for (String field : fieldsToReset) {
                Object value = null;
                ScFormFieldModel fieldModel = extraFields.Fields.get(field);
                if (ScObjectUtils.isNotEmpty(fieldModel.defaultValue)) {
                    value = fieldModel.defaultValue;
                }
                outGoingData.put(field, value);
            }
            data$.onNext(outGoingData);
        }
        // The request runs on the IO scheduler and its result is handled on the main thread, where
        // the adapter may be touched; the subscription joins the fragment's disposables.
        fragment.compositeDisposable.add(ScRetrofitClient.getClientWithoutEndpointVersion().create(ScAjaxAPI.class)
                .scCustomQuery(url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<Object>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(Object o) {
                        // The untyped reply is serialized and decoded again through Gson to obtain
                        // the typed response model.
                        String dataResponse = ScSerializationUtils.serialize(o);
                        Gson gson = new Gson();
                        ScAjaxResponseModel ajaxResponse = gson.fromJson(dataResponse,
                                new TypeToken<ScAjaxResponseModel>() {
                                }.getType());
                        // A reply without data leaves the previous suggestions in place; otherwise
                        // the adapter is cleared and refilled in reply order, and each row is
                        // given the list of columns from autofill_display.
                        if (ajaxResponse.data != null) {
                            adapter.clear();
                            for (int i = 0; i < ajaxResponse.data.size(); i++) {
                                ScAjaxResponseDataModel data = ajaxResponse.data.get(i);
                                data.setAutoFillDisplay(fieldsToDisplay);
                                adapter.insert(data, i);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // A failed request empties the suggestion list so no outdated rows can be
                        // picked.
                        adapter.clear();
                    }
                }));
    }

    /**
     * Turns a saved or autofilled value into box text and records it. Doubles go through
     * createString, Integers print in decimal (5 gives "5"), Strings are used as given, and any
     * other type gives an empty string. The field is marked valid before the text is set, leaving
     * the final verdict to the text watcher.
     */
    private String handleTextInputData(String fieldTitle, Object data) {
        String sData = "";
        extrasAreValid.put(fieldTitle, true);
        if (data instanceof Double) {
            sData = ScStringUtils.createString((double) data);
        } else if (data instanceof Integer) {
            sData = Integer.toString((int) data);
        } else if (data instanceof String) {
            sData = (String) data;
        }
        extraData.put(fieldTitle, sData);
        return sData;
    }

    /**
     * Builds a date input driven by a picker. The answer is stored as yyyy-MM-dd text while the
     * box shows the localized form; picker, data$ and saved answer each write both. Only mandatory
     * date fields are tracked for validity, and no field default is applied.
     */
    private View appendDateInput(String fieldTitle, ScFormFieldModel field) {
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) View.inflate(activity,
                R.layout.widget_form_date_select_item, null);
        if (field.mandatory) {
            extraTextInputs.put(fieldTitle, textInputLayout);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        ClickToSelectDateEditText editText = (ClickToSelectDateEditText) textInputLayout.findViewById(R.id.form_text_et);
        String desc = field.desc.get(ScConstants.getUserLanguage());
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        textInputLayout.setHelperText(getHint(field.hint));
        textInputLayout.setEnabled(enabled && !field.disabled);
        editText.setId(fieldTitle.hashCode());
        editText.setData(desc, Calendar.getInstance(), activity.getFragmentManager());
        // The picker month is zero-based while Joda months start at one, so month 0 becomes
        // January. The time is fixed at midnight, the answer is stored as yyyy-MM-dd, and the
        // chosen calendar is handed back to the edit text with setDate.
        editText.setOnDateSetListener((view, year, month, day) -> {
            if (field.mandatory) {
                extrasAreValid.put(fieldTitle, true);
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setHelperText(getHint(field.hint));
            }
            DateTime date = new DateTime(year, month + 1, day, 0, 0);
            editText.setText(ScDateTimeManager.getDate(activity, date));
            extraData.put(fieldTitle, ScDateTimeManager.parseDateTimeToStringUsingPattern(date, "yyyy-MM-dd"));
            editText.setDate(date.toCalendar(ScConstants.getUserLocale()));
            EventBus.getDefault().post(new ScDynamicFormEvent(
                    ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                    fieldTitle));
        });
        // Autofilled values are parsed as yyyy-MM-dd; text that does not parse is shown as it is
        // and still stored. An empty value clears the box, the stored calendar and the answer, and
        // makes a mandatory field invalid again.
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    extrasAreValid.put(fieldTitle, true);
                    try {
                        String time = (String) outGoingData.get(fieldTitle);
                        DateTime date = ScDateTimeManager.parseStringToDateTimeUsingPattern(time, "yyyy-MM-dd");
                        editText.setText(ScDateTimeManager.getDate(activity, date));
                        editText.setDate(date.toCalendar(ScConstants.getUserLocale()));
                    } catch (Exception ignore) {
                        editText.setText((String) outGoingData.get(fieldTitle));
                    }
                    extraData.put(fieldTitle, outGoingData.get(fieldTitle));
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    editText.setText("");
                    editText.setDate(null);
                    extraData.remove(fieldTitle);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // A saved answer is shown the same way and counts as valid; without one the box starts
        // empty.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            extrasAreValid.put(fieldTitle, true);
            try {
                String time = (String) applicationData.get(fieldTitle);
                DateTime date = ScDateTimeManager.parseStringToDateTimeUsingPattern(time, "yyyy-MM-dd");
                editText.setText(ScDateTimeManager.getDate(activity, date));
                editText.setDate(date.toCalendar(ScConstants.getUserLocale()));
            } catch (Exception ignore) {
                editText.setText((String) applicationData.get(fieldTitle));
            }
            extraData.put(fieldTitle, applicationData.get(fieldTitle));
        }
        return textInputLayout;
    }

    /**
     * Same flow as the date input, but the answer is stored as yyyy-MM-dd HH:mm:ss. The box text
     * comes from localDateTime applied to that stored string rather than from the DateTime object.
     */
    private View appendDateTimeInput(String fieldTitle, ScFormFieldModel field) {
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) View.inflate(activity,
                R.layout.widget_form_date_time_select_item, null);
        if (field.mandatory) {
            extraTextInputs.put(fieldTitle, textInputLayout);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        ClickToSelectDateTimeEditText editText = (ClickToSelectDateTimeEditText) textInputLayout.findViewById(R.id.form_text_et);
        String desc = field.desc.get(ScConstants.getUserLanguage());
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        textInputLayout.setHelperText(getHint(field.hint));
        textInputLayout.setEnabled(enabled && !field.disabled);
        editText.setId(fieldTitle.hashCode());
        editText.setData(desc, Calendar.getInstance(), activity.getFragmentManager());
        editText.setOnDateSetListener((year, month, day, hour, minute) -> {
            if (field.mandatory) {
                extrasAreValid.put(fieldTitle, true);
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setHelperText(getHint(field.hint));
            }
            // Month is shifted from zero-based to one-based as in the date input; the picker gives
            // no seconds, so a pick at 9:05 is stored ending in 09:05:00.
            DateTime dateTime = new DateTime(year, month + 1, day, hour, minute);
            String dateTimeString = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyy-MM-dd HH:mm:ss");
            editText.setText(ScDateTimeManager.localDateTime(activity, dateTimeString));
            extraData.put(fieldTitle, dateTimeString);
            EventBus.getDefault().post(new ScDynamicFormEvent(
                    ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                    fieldTitle));
        });
        // Autofilled values must use the yyyy-MM-dd HH:mm:ss form to be parsed; other text is
        // shown unchanged and still stored.
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    extrasAreValid.put(fieldTitle, true);
                    try {
                        String time = (String) outGoingData.get(fieldTitle);
                        DateTime date = ScDateTimeManager.parseStringToDateTimeUsingPattern(time, "yyyy-MM-dd HH:mm:ss");
                        editText.setText(ScDateTimeManager.localDateTime(activity, time));
                        editText.setDate(date.toCalendar(ScConstants.getUserLocale()));
                    } catch (Exception ignore) {
                        editText.setText((String) outGoingData.get(fieldTitle));
                    }
                    extraData.put(fieldTitle, outGoingData.get(fieldTitle));
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    editText.setText("");
                    editText.setDate(null);
                    extraData.remove(fieldTitle);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // A saved answer is shown the same way and counts as valid, whether or not it parses.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            extrasAreValid.put(fieldTitle, true);
            try {
                String time = (String) applicationData.get(fieldTitle);
                DateTime date = ScDateTimeManager.parseStringToDateTimeUsingPattern(time, "yyyy-MM-dd HH:mm:ss");
                editText.setText(ScDateTimeManager.localDateTime(activity, time));
                editText.setDate(date.toCalendar(ScConstants.getUserLocale()));
            } catch (Exception ignore) {
                editText.setText((String) applicationData.get(fieldTitle));
            }
            extraData.put(fieldTitle, applicationData.get(fieldTitle));
        }
        return textInputLayout;
    }

    /**
     * Builds a checkbox row whose answer is a Boolean. Unchecked counts as an answer of false, but
     * a mandatory checkbox is only valid while checked. Checking or unchecking can reveal or hide
     * dependent fields through toggleCheckboxDependencies.
     */
    private View appendCheckboxInput(String fieldTitle, ScFormFieldModel field) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(activity,
                R.layout.widget_form_checkbox_item, null);
        LinearLayout linearLayoutCheckBox = (LinearLayout) linearLayout.findViewById(R.id.form_checkbox_cb_ll);
        TextView textView = (TextView) linearLayout.findViewById(R.id.form_checkbox_tv);
        TextView helperTextView = (TextView) linearLayout.findViewById(R.id.form_checkbox_helper);
        CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.form_checkbox_cb);
        // Every checkbox field's box has the same id, so its view state is not saved and restored.
        checkBox.setSaveEnabled(false);
        LinearLayout linearLayoutExtra = (LinearLayout) linearLayout.findViewById(R.id.form_checkbox_ll_extra);
        linearLayoutCheckBox.setId(fieldTitle.hashCode());
        // A default of Boolean true or the text "true" in any case pre-checks the box; any other
        // default, including null, leaves it unchecked.
        boolean activated = field.defaultValue instanceof String ? Boolean.parseBoolean((String) field.defaultValue) : (field.defaultValue instanceof Boolean && (Boolean) field.defaultValue);
        textView.setText(ScStringManager.appendRequiredAsterisk(field.mandatory, field.desc.get(ScConstants.getUserLanguage())));
        // Starts as false so an untouched optional box is still sent as false.
        extraData.put(fieldTitle, false);
        if (field.mandatory) {
            extraCheckBoxes.put(fieldTitle, checkBox);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        // The helper row appears only with a non-empty hint, and its links can be tapped because
        // of the link movement method.
        if ((field.hint != null) && (!TextUtils.isEmpty(field.hint.get(ScConstants.getUserLanguage())))) {
            helperTextView.setVisibility(View.VISIBLE);
            helperTextView.setText(getHint(field.hint));
            helperTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        checkBox.setEnabled(enabled && !field.disabled);
        // A pre-checked default also reveals the dependents that the checked state calls for.
        if (activated) {
            if (field.mandatory) {
                extrasAreValid.put(fieldTitle, true);
                checkBox.setError(null);
            }
            checkBox.setChecked(true);
            extraData.put(fieldTitle, true);
            toggleCheckboxDependencies(field, checkBox, linearLayoutExtra);
        }
        // The whole row toggles the box, flipping whichever state it is in; a mandatory box that
        // becomes unchecked shows its error right away.
        if (enabled && !field.disabled) {
            linearLayoutCheckBox.setOnClickListener(view -> {
                if (checkBox.isChecked()) {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                        checkBox.setError(extraErrors.get(fieldTitle));
                    }
                    checkBox.setChecked(false);
                    extraData.put(fieldTitle, false);
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, true);
                        checkBox.setError(null);
                    }
                    checkBox.setChecked(true);
                    extraData.put(fieldTitle, true);
                }
                toggleCheckboxDependencies(field, checkBox, linearLayoutExtra);
                EventBus.getDefault().post(new ScDynamicFormEvent(
                        ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                        fieldTitle));
            });
        } else {
            // Without a click handler the row's background is dropped as well.
            linearLayoutCheckBox.setBackground(null);
        }
        // A Boolean value sets the box and its dependents. A non-empty value of another type marks
        // the field valid but leaves the box as it is. An empty value unchecks the box and removes
        // the answer.
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    extrasAreValid.put(fieldTitle, true);
                    if (outGoingData.get(fieldTitle) instanceof Boolean) {
                        Boolean selected = (Boolean) outGoingData.get(fieldTitle);
                        checkBox.setChecked(selected);
                        extraData.put(fieldTitle, selected);
                        toggleCheckboxDependencies(field, checkBox, linearLayoutExtra);
                    }
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    checkBox.setChecked(false);
                    extraData.remove(fieldTitle);
                    toggleCheckboxDependencies(field, checkBox, linearLayoutExtra);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // A saved answer overrides the default and counts as valid; only a Boolean saved answer
        // changes the box.
        if (((applicationData != null) && (applicationData.get(fieldTitle) != null))) {
            extrasAreValid.put(fieldTitle, true);
            if ((applicationData.get(fieldTitle) instanceof Boolean)) {
                Boolean selected = (Boolean) applicationData.get(fieldTitle);
                checkBox.setChecked(selected);
                extraData.put(fieldTitle, selected);
                // When the default already checked the box and the saved answer is also true, the
                // dependents were added earlier; toggling in that same state again would append a
                // second copy of their views. Every other combination toggles to match the saved
                // answer.
                if (!activated || !selected) {
                    toggleCheckboxDependencies(field, checkBox, linearLayoutExtra);
                }
            }
        }
        return linearLayout;
    }

    /**
     * Shows dependent fields when the box state equals the Boolean prerequisite and hides them
     * otherwise, so with prerequisite false, unchecking reveals them. Showing builds fresh views
     * through getViewWithField, which registers their validity; hiding drops their validity
     * entries and views. Nothing happens without a prerequisite or dependencies, and each call in
     * the showing state appends another set of views.
     */
    private void toggleCheckboxDependencies(ScFormFieldModel field, CheckBox checkBox, LinearLayout linearLayout) {
        if (field.prerequisite == null) {
            return;
        }
        LinearLayout linearLayoutDependencies = (LinearLayout) linearLayout.findViewById(R.id.form_checkbox_ll_fields);
        boolean prerequisite = (boolean) field.prerequisite;
        if ((field.dependencies != null) && (field.dependencies.size() > 0)) {
            if (checkBox.isChecked()) {
                if (prerequisite) {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        View view = getViewWithField(field.dependencies.get(i));
                        if (view != null) {
                            linearLayoutDependencies.addView(view);
                        }
                    }
                } else {
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        extrasAreValid.remove(field.dependencies.get(i));
                    }
                    linearLayoutDependencies.removeAllViews();
                    linearLayout.setVisibility(View.GONE);
                }
            } else {
                if (prerequisite) {
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        extrasAreValid.remove(field.dependencies.get(i));
                    }
                    linearLayoutDependencies.removeAllViews();
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        View view = getViewWithField(field.dependencies.get(i));
                        if (view != null) {
                            linearLayoutDependencies.addView(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a single-choice input. With a values_source the options are fetched first, and the
     * returned layout receives its options, prefill and listener only when the reply arrives; an
     * error or a reply without "data" falls back to field.values. Without a source everything is
     * set up at once.
     */
    private View appendMcInput(String fieldTitle, ScFormFieldModel field) {
        LinearLayout parent = (LinearLayout) View.inflate(activity, R.layout.widget_form_multi_choice_item, null);
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) parent.findViewById(R.id.form_text_til);
        if (field.mandatory) {
            extraTextInputs.put(fieldTitle, textInputLayout);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        String desc = field.desc.get(ScConstants.getUserLanguage());
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        textInputLayout.setHelperText(getHint(field.hint));
        if (ScStringUtils.isNotEmpty(field.values_source)) {
            doLoadValues(field.values_source, field.autofill,
                    new ScDisposableSingleObserver<Object>(null, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(Object o) {
                            String dataResponse = ScSerializationUtils.serialize(o);
                            Gson gson = new Gson();
                            HashMap<String, Object> response = gson.fromJson(dataResponse,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            if (response.get("data") != null) {
                                handleMcInput(fieldTitle, field, response.get("data"), parent);
                            } else {
                                handleMcInput(fieldTitle, field, field.values, parent);
                            }
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            handleMcInput(fieldTitle, field, field.values, parent);
                        }
                    });
        } else {
            handleMcInput(fieldTitle, field, field.values, parent);
        }
        return parent;
    }

    /**
     * Fills an mc input from a language-keyed option map such as {"en": [{"k": "y", "v": "Yes"}]},
     * using the list for the user's language. Deleted options are dropped, so keys, values and the
     * pruned allowedValues stay index-aligned, with the optional Other entry after them. The
     * chosen key is stored in extraData, except for Other.
     */
    @SuppressLint("SetTextI18n")
    private void handleMcInput(String fieldTitle, ScFormFieldModel field, Object fieldValues, LinearLayout parent) {
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) parent.findViewById(R.id.form_text_til);
        LinearLayout linearLayout = (LinearLayout) parent.findViewById(R.id.form_text_ll_extra);
        ClickToSelectEditText editText = (ClickToSelectEditText) textInputLayout.findViewById(R.id.form_text_et);
        editText.setId(fieldTitle.hashCode());
        // Serializing and decoding again through Gson turns either the network reply or
        // field.values into the same typed structure.
        String dataResponse = ScSerializationUtils.serialize(fieldValues);
        Gson gson = new Gson();
        HashMap<String, ArrayList<ScAjaxResponseDataModel>> rawData = gson.fromJson(dataResponse,
                new TypeToken<HashMap<String, ArrayList<ScAjaxResponseDataModel>>>() {
                }.getType());
        ArrayList<ScAjaxResponseDataModel> allowedValues = rawData.get(ScConstants.getUserLanguage());
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // An option counts as deleted when isDeleted is Boolean true or text that ScBooleanUtils
        // reads as true; deleted entries are also removed from allowedValues itself.
        for (int i = 0; i < allowedValues.size(); i++) {
            ScAjaxResponseDataModel datum = allowedValues.get(i);
            boolean isDeleted = false;
            if (datum.isDeleted != null) {
                if (datum.isDeleted instanceof String) {
                    if (ScBooleanUtils.isTrue(ScBooleanUtils.toBooleanObject(((String) datum.isDeleted)))) {
                        allowedValues.remove(i);
                        isDeleted = true;
                    }
                } else if ((datum.isDeleted instanceof Boolean) && ((Boolean) datum.isDeleted)) {
                    allowedValues.remove(i);
                    isDeleted = true;
                }
            }
            if (!isDeleted) {
                values.add(datum.v);
                keys.add(datum.k);
            } else {
                // the next entry has moved into the removed slot
                i--;
            }
        }
        // Other is appended after the real options, so its position is always keys.size() - 1 and
        // lies past the end of allowedValues.
        if (field.allowOther) {
            keys.add(SC_OTHER);
            values.add(SC_OTHER);
        }
        // A one-element array lets the listener and subscriber below write the selected position
        // from inside their bodies; -1 means nothing is selected.
        int[] indexSelected = new int[1];
        indexSelected[0] = -1;
        // Autofilled choices may be a key or a list of keys joined with commas before lookup. A
        // known key shows its label and toggles dependents; an unknown one is shown as text and
        // selects Other only when allowOther is set, and is stored in extraData either way.
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    Object choicedValue = outGoingData.get(fieldTitle);
                    String choice = "";
                    extrasAreValid.put(fieldTitle, true);
                    if (choicedValue instanceof String) {
                        choice = (String) outGoingData.get(fieldTitle);
                    } else if (choicedValue instanceof ArrayList) {
                        choice = ScStringManager.getCommaSeparatedString(ScDataUtils.getArrayListFromObject(choicedValue));
                    }
                    extraData.put(fieldTitle, choice);
                    int index = keys.indexOf(choice);
                    if (index < 0) {
                        if (field.allowOther) {
                            editText.setText(choice);
                            indexSelected[0] = keys.size() - 1;
                        }
                    } else {
                        indexSelected[0] = index;
                        editText.setText(values.get(index));
                        toggleMcDependencies(field, keys.get(index), linearLayout, textInputLayout);
                    }
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    editText.setText("");
                    extraData.remove(fieldTitle);
                    toggleMcDependencies(field, null, linearLayout, textInputLayout);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // A saved answer is applied the same way as an autofilled one and counts as valid.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            Object choicedValue = applicationData.get(fieldTitle);
            extrasAreValid.put(fieldTitle, true);
            String choice = "";
            if (choicedValue instanceof String) {
                choice = (String) applicationData.get(fieldTitle);
            } else if (choicedValue instanceof ArrayList) {
                choice = ScStringManager.getCommaSeparatedString(ScDataUtils.getArrayListFromObject(choicedValue));
            }
            extraData.put(fieldTitle, choice);
            int index = keys.indexOf(choice);
            if (index < 0) {
                if (field.allowOther) {
                    editText.setText(choice);
                    indexSelected[0] = keys.size() - 1;
                }
            } else {
                indexSelected[0] = index;
                editText.setText(values.get(index));
                toggleMcDependencies(field, keys.get(index), linearLayout, textInputLayout);
            }
        } else if (field.defaultValue != null) {
            Object choicedValue = field.defaultValue;
            extrasAreValid.put(fieldTitle, true);
            String choice = "";
            if (choicedValue instanceof String) {
                choice = (String) field.defaultValue;
            } else if (choicedValue instanceof ArrayList) {
                choice = ScStringManager.getCommaSeparatedString(ScDataUtils.getArrayListFromObject(choicedValue));
            }
            extraData.put(fieldTitle, choice);
            int index = keys.indexOf(choice);
            if (index < 0) {
                if (field.allowOther) {
                    editText.setText(choice);
                    indexSelected[0] = keys.size() - 1;
                }
            } else {
                indexSelected[0] = index;
                editText.setText(values.get(index));
                toggleMcDependencies(field, keys.get(index), linearLayout, textInputLayout);
            }
        }
        textInputLayout.setEnabled(enabled && !field.disabled);
        // Runs after prefill so the chooser starts on the preselected position, or on -1 when none
        // was found.
        editText.setData(field.desc.get(ScConstants.getUserLanguage()), values, indexSelected[0]);
        editText.setOnItemSelectedListener((view, position, value) -> {
            // A null or negative position means the choice was cleared: a mandatory field shows
            // its error, or an empty error when none is set, and dependents are hidden, while
            // extraData and validity keep their previous values.
            if ((position == null) || (position < 0)) {
                if (field.mandatory) {
                    if (extraErrors.get(fieldTitle) != null) {
                        textInputLayout.setError(extraErrors.get(fieldTitle));
                    } else {
                        textInputLayout.setError("");
                    }
                }
                toggleMcDependencies(field, null, linearLayout, textInputLayout);
            } else {
                String key = keys.get(position);
                // For Other the value reported by the edit text is stored instead of the SC_OTHER
                // key.
                if (key.equals(SC_OTHER)) {
                    extraData.put(fieldTitle, value);
                } else {
                    extraData.put(fieldTitle, keys.get(position));
                }
                if (field.mandatory) {
                    extrasAreValid.put(fieldTitle, true);
                }
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setHelperText(getHint(field.hint));
                // For the field titled child_volunteer_work, the listener is told true only when
                // the chosen key is "y" in any case, and false for every other choice, Other
                // included.
                if (fieldTitle.equalsIgnoreCase(CHILD_VOLUNTEER_WORK_FIELD_TITLE)) {
                    if (onBringChildrenListener != null) {
                        boolean bringChildren = key.equalsIgnoreCase("y");
                        onBringChildrenListener.onBringChildrenClick(bringChildren);
                    }
                }
                // Only real option positions have a row with fields; Other lies past allowedValues
                // and autofills nothing.
                if (position < allowedValues.size()) {
                    ScAjaxResponseDataModel ajaxRowData = allowedValues.get(position);
                    if ((ajaxRowData != null) && (ajaxRowData.fields != null)) {
                        HashMap<String, Object> outGoingData = data$.getValue();
                        for (Map.Entry<String, String> entry : field.autofill.entrySet()) {
                            Object fieldValue = null;
                            for (String fieldKey : ajaxRowData.fields.keySet()) {
                                if (ScStringUtils.equalsIgnoreCase(fieldKey, entry.getValue())) {
                                    if (ajaxRowData.fields.get(fieldKey) != null) {
                                        fieldValue = ajaxRowData.fields.get(fieldKey);
                                    }
                                }
                            }
                            outGoingData.put(entry.getKey(), fieldValue);
                        }
                        data$.onNext(outGoingData);
                    }
                }
                toggleMcDependencies(field, key, linearLayout, textInputLayout);
            }
            // A change event is posted for every selection, including clearing.
            EventBus.getDefault().post(new ScDynamicFormEvent(
                    ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                    fieldTitle));
        });
    }

    /**
     * Fetches the option list for mc and msel fields. Unlike doTextQuery no query is appended to
     * the path, which is only stripped of a leading slash; the body lists the autofill columns,
     * and the given observer handles reply and error on the main thread.
     */
    private void doLoadValues(String registry,
                              HashMap<String, String> fieldsToFill, DisposableSingleObserver<Object> observer) {
        String url = registry;
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        HashMap body = new HashMap<>();
        if (fieldsToFill != null) {
            body.put("fields", new ArrayList<>(fieldsToFill.values()));
        }
        fragment.compositeDisposable.add(ScRetrofitClient.getClientWithoutEndpointVersion().create(ScAjaxAPI.class)
                .scCustomQuery(url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer));
    }

    /**
     * Shows dependents when the chosen key equals the text prerequisite ignoring case, else hides
     * them; a null key always hides. While dependents are shown the input gets a bottom margin of
     * dimen_16, reset to zero when hidden. New LayoutParams are built from the current ones so
     * width and height are kept.
     */
    private void toggleMcDependencies(ScFormFieldModel field, String key,
                                      LinearLayout linearLayoutExtra, CustomTextInputLayout textInputLayout) {
        if (field.prerequisite == null) {
            return;
        }
        LinearLayout linearLayoutDependencies = (LinearLayout) linearLayoutExtra.findViewById(R.id.form_text_ll_fields);
        String prerequisite = (String) field.prerequisite;
        if ((field.dependencies != null) && (field.dependencies.size() > 0)) {
            if (prerequisite.equalsIgnoreCase(key)) {
                linearLayoutExtra.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        textInputLayout.getLayoutParams()
                );
                params.setMargins(0, 0, 0, ScResourceUtils.dimen_16);
                textInputLayout.setLayoutParams(params);
                for (int i = 0; i < field.dependencies.size(); i++) {
                    View view = getViewWithField(field.dependencies.get(i));
                    if (view != null) {
                        linearLayoutDependencies.addView(view);
                    }
                }
            } else {
                for (int i = 0; i < field.dependencies.size(); i++) {
                    extrasAreValid.remove(field.dependencies.get(i));
                }
                linearLayoutDependencies.removeAllViews();
                linearLayoutExtra.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        textInputLayout.getLayoutParams()
                );
                params.setMargins(0, 0, 0, 0);
                textInputLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Builds a multi-select input in the same two-step way as appendMcInput: options come from
     * values_source when it replies with "data", otherwise from field.values. An error key that
     * resolves to no string resource is shown as written.
     */
    private View appendMselInput(final String fieldTitle, ScFormFieldModel field) {
        final CustomTextInputLayout textInputLayout = (CustomTextInputLayout) View.inflate(activity, R.layout.widget_form_multi_select_item, null);
        if (field.mandatory) {
            extraTextInputs.put(fieldTitle, textInputLayout);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, TextUtils.isEmpty(errorString) ?
                        field.error.get(ScConstants.getUserLanguage()) : errorString);
            }
        }
        String desc = field.desc.get(ScConstants.getUserLanguage());
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        textInputLayout.setHelperText(getHint(field.hint));
        if (ScStringUtils.isNotEmpty(field.values_source)) {
            doLoadValues(field.values_source, field.autofill,
                    new ScDisposableSingleObserver<Object>(null, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(Object o) {
                            String dataResponse = ScSerializationUtils.serialize(o);
                            Gson gson = new Gson();
                            Map<String, Object> response = gson.fromJson(dataResponse,
                                    new TypeToken<HashMap<String, Object>>() {
                                    }.getType());
                            if (response.get("data") != null) {
                                handleMselInput(fieldTitle, field, response.get("data"), textInputLayout);
                            } else {
                                handleMselInput(fieldTitle, field, field.values, textInputLayout);
                            }
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            handleMselInput(fieldTitle, field, field.values, textInputLayout);
                        }
                    });
        } else {
            handleMselInput(fieldTitle, field, field.values, textInputLayout);
        }
        return textInputLayout;
    }

    /**
     * Fills the multi-select from the language-keyed option map. Answers are lists of keys; the
     * box shows the matching labels in option order, numbered when the style includes ranking.
     * checkedItems collects the preselected keys before it is handed to setData together with the
     * options, styles and field.max.
     */
    private void handleMselInput(String fieldTitle, ScFormFieldModel field, Object valuesRaw, CustomTextInputLayout textInputLayout) {
        ClickToSelectMultiEditText editText = (ClickToSelectMultiEditText) textInputLayout.findViewById(R.id.form_text_et);
        editText.setId(fieldTitle.hashCode());
        String dataResponse = ScSerializationUtils.serialize(valuesRaw);
        Gson gson = new Gson();
        HashMap<String, ArrayList<ScAjaxResponseDataModel>> rawData = gson.fromJson(dataResponse,
                new TypeToken<HashMap<String, ArrayList<ScAjaxResponseDataModel>>>() {
                }.getType());
        ArrayList<ScAjaxResponseDataModel> allowedValuesRaw = rawData.get(ScConstants.getUserLanguage());
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // Iterates over a copy so deleted entries can be removed from allowedValuesRaw without
        // disturbing the loop.
        for (ScAjaxResponseDataModel datum : new ArrayList<>(allowedValuesRaw)) {
            boolean isDeleted = false;
            if (datum.isDeleted != null) {
                if (datum.isDeleted instanceof String) {
                    if (ScBooleanUtils.isTrue(ScBooleanUtils.toBooleanObject(((String) datum.isDeleted)))) {
                        allowedValuesRaw.remove(datum);
                        isDeleted = true;
                    }
                } else if ((datum.isDeleted instanceof Boolean) && ((boolean) datum.isDeleted)) {
                    allowedValuesRaw.remove(datum);
                    isDeleted = true;
                }
            }
            if (!isDeleted) {
                values.add(datum.v);
                keys.add(datum.k);
            }
        }
        ArrayList<String> checkedItems = new ArrayList<>();
        if (field.allowOther) {
            keys.add(SC_OTHER);
            values.add(SC_OTHER);
        }
        ArrayList<String> styles = !ScStringUtils.isNotEmpty(field.style) ? new ArrayList<>() :
                new ArrayList<>(Arrays.asList(ScStringUtils.splitByWholeSeparator(field.style, "|")));
        boolean doRanking = styles.contains(RANKING_STYLE_MSEL_FORM_FIELD);
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    extrasAreValid.put(fieldTitle, true);
                    if (outGoingData.get(fieldTitle) instanceof ArrayList) {
                        Object choicedValuesRaw = outGoingData.get(fieldTitle);
                        ArrayList<String> choicedValues = ScDataUtils.getArrayListFromObject(choicedValuesRaw);
                        ArrayList<String> choices = new ArrayList<>();
                        // Matching walks the options in order and ignores case, so with keys [a,
                        // b, c] an answer ["C", "a"] shows the labels of a then c, while extraData
                        // keeps ["C", "a"] as given. Answers matching no key are stored but not
                        // shown.
                        for (int i = 0; i < keys.size(); i++) {
                            String key = keys.get(i);
                            for (int j = 0; j < choicedValues.size(); j++) {
                                if (choicedValues.get(j).equalsIgnoreCase(key)) {
                                    choices.add(values.get(i));
                                    checkedItems.add(key);
                                    break;
                                }
                            }
                        }
                        if (doRanking) {
                            editText.setText(ScStringManager.getNumberedCommaSeparatedString(choices));
                        } else {
                            editText.setText(ScStringManager.getCommaSeparatedString(choices));
                        }
                        extraData.put(fieldTitle, choicedValues);
                    } else if (outGoingData.get(fieldTitle) instanceof String) {
                        editText.setText((String) outGoingData.get(fieldTitle));
                    }
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    editText.setText("");
                    extraData.remove(fieldTitle);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // A saved answer is applied like an autofilled one and counts as valid.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            extrasAreValid.put(fieldTitle, true);
            if (applicationData.get(fieldTitle) instanceof ArrayList) {
                Object choicedValuesRaw = applicationData.get(fieldTitle);
                ArrayList<String> choicedValues = ScDataUtils.getArrayListFromObject(choicedValuesRaw);
                ArrayList<String> choices = new ArrayList<>();
                for (int i = 0; i < keys.size(); i++) {
                    String key = keys.get(i);
                    for (int j = 0; j < choicedValues.size(); j++) {
                        if (choicedValues.get(j).equalsIgnoreCase(key)) {
                            choices.add(values.get(i));
                            checkedItems.add(key);
                            break;
                        }
                    }
                }
                if (doRanking) {
                    editText.setText(ScStringManager.getNumberedCommaSeparatedString(choices));
                } else {
                    editText.setText(ScStringManager.getCommaSeparatedString(choices));
                }
                extraData.put(fieldTitle, choicedValues);
            } else if (applicationData.get(fieldTitle) instanceof String) {
                editText.setText((String) applicationData.get(fieldTitle));
            }
        } else {
            if (field.defaultValue != null) {
                Object choicedValuesRaw = field.defaultValue;
                extrasAreValid.put(fieldTitle, true);
                if (choicedValuesRaw instanceof ArrayList) {
                    ArrayList<String> choicedValues = ScDataUtils.getArrayListFromObject(choicedValuesRaw);
                    // An empty default list leaves the field invalid even though a default exists.
                    if (choicedValues.size() == 0) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    ArrayList<String> choices = new ArrayList<>();
                    for (int i = 0; i < keys.size(); i++) {
                        String key = keys.get(i);
                        for (int j = 0; j < choicedValues.size(); j++) {
                            if (choicedValues.get(j).equalsIgnoreCase(key)) {
                                choices.add(values.get(i));
                                checkedItems.add(key);
                                break;
                            }
                        }
                    }
                    if (doRanking) {
                        editText.setText(ScStringManager.getNumberedCommaSeparatedString(choices));
                    } else {
                        editText.setText(ScStringManager.getCommaSeparatedString(choices));
                    }
                    extraData.put(fieldTitle, choicedValues);
                } else if (choicedValuesRaw instanceof String) {
                    editText.setText((String) choicedValuesRaw);
                }
            }
        }
        textInputLayout.setEnabled(enabled && !field.disabled);
        editText.setData(field.desc.get(ScConstants.getUserLanguage()), keys, values, checkedItems, styles, field.max);
        // Every change stores the full selection list. Only mandatory fields track validity here:
        // a non-empty selection is valid, an empty one shows the error.
        editText.setOnItemSelectedListener((selection, choices) -> {
            extraData.put(fieldTitle, selection);
            if (field.mandatory) {
                if (selection.size() > 0) {
                    textInputLayout.setErrorEnabled(false);
                    extrasAreValid.put(fieldTitle, true);
                    textInputLayout.setHelperText(getHint(field.hint));
                } else {
                    textInputLayout.setError(extraErrors.get(fieldTitle));
                    extrasAreValid.put(fieldTitle, false);
                }
            }
            EventBus.getDefault().post(new ScDynamicFormEvent(
                    ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                    fieldTitle));
        });
    }

    /**
     * Builds a file chooser field. Its answer is either a saved value, shown as selected with a
     * view button, or base64 file content written later by onActivityResult. autoClick opens the
     * chooser at once, which array rows use when the user adds a row whose first dependent is a
     * file.
     */
    @SuppressLint({"InflateParams"})
    private View appendFileInput(String fieldTitle, ScFormFieldModel field, boolean autoClick) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(activity,
                R.layout.widget_form_file_item, null);
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) linearLayout.findViewById(R.id.form_file_til);
        final ClickToSelectFileEditText editText = (ClickToSelectFileEditText) linearLayout.findViewById(R.id.form_file_et);
        final ImageView previewImage = (ImageView) linearLayout.findViewById(R.id.form_file_preview);
        Button viewButton = (Button) linearLayout.findViewById(R.id.form_file_btn);
        editText.setId(fieldTitle.hashCode());
        // Registered for every file field, since onActivityResult finds the field's layout by
        // title to show the picked file.
        extraLinearLayouts.put(fieldTitle, linearLayout);
        extraTextInputs.put(fieldTitle, textInputLayout);
        if (field.mandatory) {
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString.isEmpty() ?
                        field.error.get(ScConstants.getUserLanguage()) : errorString);
            }
        }
        String desc = field.desc.get(ScConstants.getUserLanguage());
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        String hint = field.hint.get(ScConstants.getUserLanguage());
        // A non-empty hint is shown as HTML, and a mandatory field's hint is passed through
        // appendRequiredAsterisk as the description is.
        if (!TextUtils.isEmpty(hint)) {
            textInputLayout.setHelperText(ScDataManager.getSpannedFromHtmlString(
                    ScStringManager.appendRequiredAsterisk(field.mandatory, hint)));
        }
        // Only a non-empty saved String counts as an existing file: it is marked valid, shown as
        // selected, and kept as the answer until replaced or removed.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null) &&
                (!(TextUtils.isEmpty((String) applicationData.get(fieldTitle))))) {
            String value = (String) applicationData.get(fieldTitle);
            extrasAreValid.put(fieldTitle, true);
            ArrayList<String> styles = !ScStringUtils.isNotEmpty(field.style) ? new ArrayList<>() :
                    new ArrayList<>(Arrays.asList(ScStringUtils.splitByWholeSeparator(field.style, "|")));
            // The preview appears only with the image style and a network URL, and is loaded
            // bypassing Glide's memory cache.
            if (styles.contains(IMAGE_STYLE_FILE_FORM_FIELD) && URLUtil.isNetworkUrl(value)) {
                previewImage.setVisibility(View.VISIBLE);
                Glide.with(activity).load(value)
                        .skipMemoryCache(true)
                        .into(previewImage);
            }
            viewButton.setVisibility(View.VISIBLE);
            viewButton.setOnClickListener(view -> {
                String url = (String) extraData.get(fieldTitle);
                StringBuilder urlWithHttps = new StringBuilder(url);
                if (!url.startsWith("http")) {
                    urlWithHttps.insert(0, "https://");
                }
                Intent intent = new Intent(activity, ScWebViewActivity.class);
                intent.putExtra("VIEW_URL", urlWithHttps.toString());
                intent.putExtra("VIEW_ENABLE_JAVASCRIPT", true);
                activity.startActivity(intent);
            });
            editText.setText(activity.getString(R.string.COMMON_SELECTED));
            editText.setClearIconVisible(enabled && !field.disabled);
            extraData.put(fieldTitle, value);
            // In a read-only form the chooser box is hidden, leaving only the view button for the
            // saved file.
            if (!enabled || field.disabled) {
                editText.setVisibility(View.GONE);
            }
        }
        textInputLayout.setEnabled(enabled && !field.disabled);
        // When field.values is present it is flattened into a String array and handed to the edit
        // text with the title and fragment.
        if (field.values != null) {
            ArrayList<String> choices = ScDataUtils.getArrayListFromObject(field.values);
            String[] choicesArray = new String[choices.size()];
            choicesArray = choices.toArray(choicesArray);
            editText.setData(field.desc.get(ScConstants.getUserLanguage()), fieldTitle, choicesArray, fragment);
        } else {
            editText.setData(field.desc.get(ScConstants.getUserLanguage()), fieldTitle, null, fragment);
        }
        editText.setOnItemSelectedListener(new ClickToSelectFileEditText.OnItemSelectedListener() {
            // The edit text reports its own title, the one given in setData, which shadows the
            // outer name here. Selecting only records which field awaits a result; the file data
            // arrives later through onActivityResult.
            @Override
            public void onItemSelected(String fieldTitle) {
                currentFileUploadFieldTitle = fieldTitle;
            }

            @Override
            public void onItemRemoved(String fieldTitle) {
                // Removing the file clears the answer; a mandatory field becomes invalid and shows
                // its error, and the view button and preview of a saved file are hidden.
                extraData.remove(fieldTitle);
                editText.setClearIconVisible(false);
                if (field.mandatory) {
                    extrasAreValid.put(fieldTitle, false);
                    textInputLayout.setError(extraErrors.get(fieldTitle));
                }
                if (viewButton.getVisibility() == View.VISIBLE) {
                    viewButton.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);
                }
            }
        });
        // Opens the chooser immediately as if the box had been tapped.
        if (autoClick) {
            editText.callOnClick();
        }
        return linearLayout;
    }

    /**
     * Builds a signature pad field. A saved network-URL answer is drawn into the pad and kept as
     * the answer until the user signs again; a new signature is stored as base64 of the
     * transparent bitmap, and clearing removes the answer.
     */
    private View appendFileInputSignature(String fieldTitle, ScFormFieldModel field) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(activity,
                R.layout.widget_form_file_signature_item, null);
        SignaturePad signaturePad = (SignaturePad) linearLayout.findViewById(R.id.form_file_signature_pad);
        TextView titleTextView = (TextView) linearLayout.findViewById(R.id.form_file_signature_desc);
        ImageView resetImageView = (ImageView) linearLayout.findViewById(R.id.form_file_signature_reset);
        TextView hintTextView = (TextView) linearLayout.findViewById(R.id.form_file_signature_hint);
        if (field.mandatory) {
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString.isEmpty() ?
                        field.error.get(ScConstants.getUserLanguage()) : errorString);
            }
        }
        titleTextView.setText(ScStringManager.appendRequiredAsterisk(field.mandatory, field.desc.get(ScConstants.getUserLanguage())));
        String hint = field.hint.get(ScConstants.getUserLanguage());
        if (ScStringUtils.isNotEmpty(hint)) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(ScDataManager.getSpannedFromHtmlString(hint));
        }
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null) &&
                (ScStringUtils.isNotEmpty((String) applicationData.get(fieldTitle)))) {
            String value = (String) applicationData.get(fieldTitle);
            extrasAreValid.put(fieldTitle, true);
            // Only network URLs are loaded into the pad; other saved text is stored as the answer
            // without being drawn.
            if (URLUtil.isNetworkUrl(value)) {
                Glide.with(activity).load(value).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        signaturePad.setSignatureBitmap(bitmap);
                    }
                });
            }
            extraData.put(fieldTitle, value);
        }
        signaturePad.setEnabled(enabled && !field.disabled);
        resetImageView.setEnabled(enabled && !field.disabled);
        resetImageView.setOnClickListener(view -> signaturePad.clear());
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                // Each finished stroke replaces the answer with the whole signature so far and
                // marks the field valid, whether or not it is mandatory.
                extraData.put(fieldTitle, ScMediaManager.getBase64FromBitmap(signaturePad.getTransparentSignatureBitmap()));
                extrasAreValid.put(fieldTitle, true);
                EventBus.getDefault().post(new ScDynamicFormEvent(
                        ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                        fieldTitle));
            }

            @Override
            public void onClear() {
                // Clearing removes the answer; only a mandatory pad becomes invalid.
                extraData.remove(fieldTitle);
                if (field.mandatory) {
                    extrasAreValid.put(fieldTitle, false);
                }
                EventBus.getDefault().post(new ScDynamicFormEvent(
                        ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                        fieldTitle));
            }
        });
        return linearLayout;
    }

    /**
     * Builds a two-button true/false choice. The first option in the language's list labels the
     * left button and the second the right; each option's key k may be a Boolean or "true"/"false"
     * text, so either side can stand for true. The answer is the Boolean key of the checked
     * button.
     */
    private View appendTfInput(String fieldTitle, ScFormFieldModel field) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(activity,
                R.layout.widget_form_radiogroup_item, null);
        LinearLayout linearLayoutRadioGroup = (LinearLayout) linearLayout.findViewById(R.id.form_radiogroup_ll);
        TextView textView = (TextView) linearLayout.findViewById(R.id.form_radiogroup_title);
        TextView helperTextView = (TextView) linearLayout.findViewById(R.id.form_radiogroup_helper);
        RadioGroup radioGroup = (RadioGroup) linearLayout.findViewById(R.id.form_radiogroup_rg);
        RadioButton leftButton = (RadioButton) linearLayout.findViewById(R.id.form_radiogroup_left);
        RadioButton rightButton = (RadioButton) linearLayout.findViewById(R.id.form_radiogroup_right);
        LinearLayout linearLayoutDependencies = (LinearLayout) linearLayout.findViewById(R.id.form_radiogroup_ll_fields);
        radioGroup.setId(fieldTitle.hashCode());
        // field.values must hold at least two options for the user's language; only the first two
        // are used.
        LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, Object>>> values = (LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, Object>>>) field.values;
        LinkedTreeMap<String, Object> leftMap = values.get(ScConstants.getUserLanguage()).get(0);
        LinkedTreeMap<String, Object> rightMap = values.get(ScConstants.getUserLanguage()).get(1);
        textView.setText(ScStringManager.appendRequiredAsterisk(field.mandatory, field.desc.get(ScConstants.getUserLanguage())));
        leftButton.setText((String) leftMap.get("v"));
        rightButton.setText((String) rightMap.get("v"));
        // Text keys go through parseBoolean, so anything other than "true" in any case reads as
        // false; non-text keys must be Booleans.
        boolean leftKey = leftMap.get("k") instanceof String ? Boolean.parseBoolean((String) leftMap.get("k")) : (boolean) leftMap.get("k");
        boolean rightKey = rightMap.get("k") instanceof String ? Boolean.parseBoolean((String) rightMap.get("k")) : (boolean) rightMap.get("k");
        if (field.mandatory) {
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        if ((field.hint != null) && (field.hint.get(ScConstants.getUserLanguage()) != null)) {
            helperTextView.setVisibility(View.VISIBLE);
            helperTextView.setText(getHint(field.hint));
        }
        radioGroup.setEnabled(enabled && !field.disabled);
        leftButton.setEnabled(enabled && !field.disabled);
        rightButton.setEnabled(enabled && !field.disabled);
        // Set before the default and saved checks below, so those checks also store the answer and
        // toggle dependents through this listener.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            extrasAreValid.put(fieldTitle, true);
            if (checkedId == R.id.form_radiogroup_left) {
                extraData.put(fieldTitle, leftKey);
                toggleTfDependencies(field, leftKey, linearLayoutDependencies, linearLayoutRadioGroup);
            } else if (checkedId == R.id.form_radiogroup_right) {
                extraData.put(fieldTitle, rightKey);
                toggleTfDependencies(field, rightKey, linearLayoutDependencies, linearLayoutRadioGroup);
            }
            // While the form is still being built the group is not on screen, so default and saved
            // checks post no change events.
            if (radioGroup.isShown()) {
                EventBus.getDefault().post(new ScDynamicFormEvent(
                        ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                        fieldTitle));
            }
        });
        // A Boolean default checks the left button when it equals the left key and the right
        // button otherwise; defaults of other types check nothing.
        if (field.defaultValue instanceof Boolean) {
            if (leftKey == (Boolean) field.defaultValue) {
                leftButton.setChecked(true);
                extraData.put(fieldTitle, leftKey);
            } else {
                rightButton.setChecked(true);
                extraData.put(fieldTitle, rightKey);
            }
        }
        // Text values are read with toBooleanObject, and a value that gives null changes nothing.
        // A value equal to the left key checks the left button, anything else the right, and the
        // group listener then stores it and toggles dependents.
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (outGoingData.get(fieldTitle) == null)) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    extrasAreValid.put(fieldTitle, true);
                    Boolean bool;
                    if (outGoingData.get(fieldTitle) instanceof String) {
                        bool = ScBooleanUtils.toBooleanObject(((String) outGoingData.get(fieldTitle)));
                    } else {
                        bool = (Boolean) outGoingData.get(fieldTitle);
                    }
                    if (bool != null) {
                        if (leftKey == bool) {
                            leftButton.setChecked(true);
                        } else {
                            rightButton.setChecked(true);
                        }
                        extraData.put(fieldTitle, bool);
                    }
                } else {
                    if (field.mandatory) {
                        extrasAreValid.put(fieldTitle, false);
                    }
                    // An empty value unchecks both buttons, hides dependents and removes the
                    // answer.
                    leftButton.setChecked(false);
                    rightButton.setChecked(false);
                    toggleTfDependencies(field, null, linearLayoutDependencies, linearLayoutRadioGroup);
                    extraData.remove(fieldTitle);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        // A saved answer is applied after the default, so it decides which button ends up checked.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            extrasAreValid.put(fieldTitle, true);
            Boolean bool;
            if (applicationData.get(fieldTitle) instanceof String) {
                bool = ScBooleanUtils.toBooleanObject(((String) applicationData.get(fieldTitle)));
            } else {
                bool = (Boolean) applicationData.get(fieldTitle);
            }
            if (bool != null) {
                if (leftKey == bool) {
                    leftButton.setChecked(true);
                } else {
                    rightButton.setChecked(true);
                }
                extraData.put(fieldTitle, bool);
            }
        }
        return linearLayout;
    }

    /**
     * The change handler of a tf radio group for ScDynamicFormTfInputListener, doing what the
     * group's own listener in appendTfInput does: any change marks the field valid, a checked
     * button stores its Boolean key and toggles the dependent inputs, and a change event is posted
     * only while the group is on screen.
     */
    public void onTfInputCheckedChanged(String fieldTitle, boolean isRequired, ScFormFieldModel field, LinearLayout inputLayout, LinearLayout optionLayout, boolean showInput, RadioGroup radioGroup, RadioGroup group, int checkedId) {
        extrasAreValid.put(fieldTitle, true);
        if (checkedId == R.id.form_radiogroup_left || checkedId == R.id.form_radiogroup_right) {
            // The option is looked up again from field.values, index 0 for the left button and 1
            // for the right, with the same key parsing as appendTfInput. Any other id, such as -1
            // after clearing, stores nothing.
            Object k = ((LinkedTreeMap<String, ArrayList<LinkedTreeMap<String, Object>>>) field.values).get(ScConstants.getUserLanguage()).get(checkedId == R.id.form_radiogroup_left ? 0 : 1).get("k");
            boolean key = k instanceof String ? Boolean.parseBoolean((String) k) : (boolean) k;
            extraData.put(fieldTitle, key);
            toggleTfDependencies(field, key, inputLayout, optionLayout);
        }
        if (radioGroup.isShown()) {
            EventBus.getDefault().post(new ScDynamicFormEvent(ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED, fieldTitle));
        }
    }

    /**
     * A null answer always hides dependents and resets the margin. Otherwise dependents are shown,
     * with a dimen_16 bottom margin under the buttons, when the answer equals the Boolean
     * prerequisite: with prerequisite false, choosing the option keyed false shows them. Hiding
     * also drops their validity entries.
     */
    private void toggleTfDependencies(ScFormFieldModel field, Boolean bool, LinearLayout linearLayoutDependencies, LinearLayout linearLayoutRadioGroup) {
        if (field.prerequisite == null) {
            return;
        }
        boolean prerequisite = (boolean) field.prerequisite;
        if ((field.dependencies != null) && (field.dependencies.size() > 0)) {
            if (bool == null) {
                for (int i = 0; i < field.dependencies.size(); i++) {
                    extrasAreValid.remove(field.dependencies.get(i));
                }
                linearLayoutDependencies.removeAllViews();
                linearLayoutDependencies.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        linearLayoutRadioGroup.getLayoutParams()
                );
                params.setMargins(0, 0, 0, 0);
                linearLayoutRadioGroup.setLayoutParams(params);
                return;
            }
            if (bool) {
                if (prerequisite) {
                    linearLayoutDependencies.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            linearLayoutRadioGroup.getLayoutParams()
                    );
                    params.setMargins(0, 0, 0, ScResourceUtils.dimen_16);
                    linearLayoutRadioGroup.setLayoutParams(params);
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        View view = getViewWithField(field.dependencies.get(i));
                        if (view != null) {
                            linearLayoutDependencies.addView(view);
                        }
                    }
                } else {
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        extrasAreValid.remove(field.dependencies.get(i));
                    }
                    linearLayoutDependencies.removeAllViews();
                    linearLayoutDependencies.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            linearLayoutRadioGroup.getLayoutParams()
                    );
                    params.setMargins(0, 0, 0, 0);
                    linearLayoutRadioGroup.setLayoutParams(params);
                }
            } else {
                if (prerequisite) {
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        extrasAreValid.remove(field.dependencies.get(i));
                    }
                    linearLayoutDependencies.removeAllViews();
                    linearLayoutDependencies.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            linearLayoutRadioGroup.getLayoutParams()
                    );
                    params.setMargins(0, 0, 0, 0);
                    linearLayoutRadioGroup.setLayoutParams(params);
                } else {
                    linearLayoutDependencies.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            linearLayoutRadioGroup.getLayoutParams()
                    );
                    params.setMargins(0, 0, 0, ScResourceUtils.dimen_16);
                    linearLayoutRadioGroup.setLayoutParams(params);
                    for (int i = 0; i < field.dependencies.size(); i++) {
                        View view = getViewWithField(field.dependencies.get(i));
                        if (view != null) {
                            linearLayoutDependencies.addView(view);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out a titled container holding its dependent fields, built by this same instance, so
     * their answers sit flat in this extraData beside the others. The title is hidden when there
     * is no description for the user's language, and the group's own default, possibly null, is
     * stored as its answer.
     */
    private View appendGroup(String fieldTitle, ScFormFieldModel field) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.widget_form_group_container, null);
        TextView titleTextView = (TextView) linearLayout.findViewById(R.id.form_group_title);
        TextView hintTextView = (TextView) linearLayout.findViewById(R.id.form_group_hint);
        if ((field.desc == null) || (!ScStringUtils.isNotEmpty(field.desc.get(ScConstants.getUserLanguage())))) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(ScStringManager.appendRequiredAsterisk(field.mandatory, field.desc.get(ScConstants.getUserLanguage())));
        }
        if ((field.hint != null) && (field.hint.get(ScConstants.getUserLanguage()) != null)) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(getHint(field.hint));
        }
        if ((field.dependencies != null) && (field.dependencies.size() > 0)) {
            for (int i = 0; i < field.dependencies.size(); i++) {
                View view = getViewWithField(field.dependencies.get(i));
                if (view != null) {
                    linearLayout.addView(view);
                }
            }
        }
        extraData.put(fieldTitle, field.defaultValue);
        return linearLayout;
    }

    /**
     * A titled divider for the host to place between fields; it records no answer and no validity.
     */
    public View appendSection(String sectionTitle) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(
                activity, R.layout.widget_form_section_container, null);
        ((TextView) linearLayout.findViewById(R.id.form_section_title)).setText(sectionTitle);
        return linearLayout;
    }

    /**
     * Builds a chip input. Comma and space both end a chip, and chips cannot be edited by touch.
     * The answer is not written while typing; getExtraDetailData reads the chip values through
     * extraChipInputs. Suggestions come from doTagsQuery, and tag fields take no autofill from
     * data$.
     */
    private View appendTagsInput(String fieldTitle, ScFormFieldModel field) {
        CustomTextInputLayout textInputLayout = (CustomTextInputLayout) View.inflate(activity,
                R.layout.widget_form_tags_item, null);
        if (field.mandatory) {
            extraTextInputs.put(fieldTitle, textInputLayout);
            extrasAreValid.put(fieldTitle, false);
            if (field.error.get(ScConstants.getUserLanguage()) != null) {
                String errorString = ScStringManager.getStringResourceByKey(activity,
                        field.error.get(ScConstants.getUserLanguage()));
                extraErrors.put(fieldTitle, errorString);
            }
        }
        NachoTextView editText = (NachoTextView) textInputLayout.findViewById(R.id.form_tags_ntv);
        String desc = field.desc.get(ScConstants.getUserLanguage());
        textInputLayout.setHint(ScStringManager.appendRequiredAsterisk(field.mandatory, desc));
        textInputLayout.setHelperText(getHint(field.hint));
        editText.setId(fieldTitle.hashCode());
        int chipTerminatorTypes = 2;
        editText.addChipTerminator(',', chipTerminatorTypes);
        editText.addChipTerminator(' ', chipTerminatorTypes);
        editText.enableEditChipOnTouch(false, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        editText.setAdapter(adapter);
        textInputLayout.setEnabled(enabled && !field.disabled);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (activity.getCurrentFocus() == editText) {
                    EventBus.getDefault().post(new ScDynamicFormEvent(
                            ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                            fieldTitle));
                }
                // The unfinished text being typed is joined into one query string; nothing is
                // requested when it is empty or the field has no values_source.
                String tag = TextUtils.join("", editText.getTokenValues());
                if (!TextUtils.isEmpty(field.values_source) && (!TextUtils.isEmpty(tag))) {
                    doTagsQuery(adapter, tag, field.values_source);
                }
                // Valid requires both some text and at least one finished chip; otherwise a
                // mandatory field shows its error and an optional one stays valid.
                if (!(charSequence.length() <= 0 || editText.getChipValues().isEmpty())) {
                    textInputLayout.setErrorEnabled(false);
                    if (!textInputLayout.isHelperTextEnabled()) {
                        textInputLayout.setHelperText(getHint(field.hint));
                    }
                    extrasAreValid.put(fieldTitle, true);
                } else {
                    if (field.mandatory) {
                        textInputLayout.setError(extraErrors.get(fieldTitle));
                        extrasAreValid.put(fieldTitle, false);
                    } else {
                        textInputLayout.setErrorEnabled(false);
                        if (!textInputLayout.isHelperTextEnabled()) {
                            textInputLayout.setHelperText(getHint(field.hint));
                        }
                        extrasAreValid.put(fieldTitle, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        extraChipInputs.put(fieldTitle, editText);
        // A saved list becomes the initial chips and counts as valid; a saved value of another
        // type only marks the field valid.
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            extrasAreValid.put(fieldTitle, true);
            if (applicationData.get(fieldTitle) instanceof ArrayList) {
                ArrayList<String> values = ScDataUtils.getArrayListFromObject(applicationData.get(fieldTitle));
                editText.setText(values);
            }
        }
        return textInputLayout;
    }

    /**
     * Fetches tag suggestions using the same path rule as doTextQuery but without a request body.
     * Each string in the reply's data list becomes a suggestion in order; a reply without data
     * keeps the old ones and an error clears them.
     */
    private void doTagsQuery(ArrayAdapter<String> adapter, String query, String registry) {
        String url;
        if (registry.endsWith("/")) {
            url = registry + query;
        } else {
            url = registry;
        }
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        fragment.compositeDisposable.add(ScRetrofitClient.getClientWithoutEndpointVersion().create(ScAjaxAPI.class)
                .scCustomQuery(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<Object>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(Object o) {
                        String dataResponse = ScSerializationUtils.serialize(o);
                        Gson gson = new Gson();
                        ScJobsQueryResponseModel jobsResponse = gson.fromJson(dataResponse,
                                new TypeToken<ScJobsQueryResponseModel>() {
                                }.getType());
                        if (jobsResponse.data != null) {
                            adapter.clear();
                            for (int i = 0; i < jobsResponse.data.size(); i++) {
                                adapter.insert(jobsResponse.data.get(i), i);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        adapter.clear();
                    }
                }));
    }

    /**
     * Builds a repeatable block of rows, each row a child ScDynamicFormUtils rendering the field's
     * dependencies, so rows keep separate answers and validity. Rows come from the saved list, one
     * per item, or else field.min empty rows. An absent field.min is set to 1 on the shared model,
     * and add-more appears only when addMore is set and editing is allowed.
     */
    private View appendArrayInput(String fieldTitle, ScFormFieldModel field) {
        LinearLayout linearLayoutView = (LinearLayout) View.inflate(activity,
                R.layout.widget_form_array_container, null);
        TextView titleTextView = (TextView) linearLayoutView.findViewById(R.id.form_array_title);
        TextView hintTextView = (TextView) linearLayoutView.findViewById(R.id.form_array_hint);
        LinearLayout addMoreLinearLayout = (LinearLayout) linearLayoutView.findViewById(R.id.form_array_add_more);
        LinearLayout linearLayout = (LinearLayout) linearLayoutView.findViewById(R.id.form_array_ll_fields);
        extraLinearLayouts.put(fieldTitle, linearLayout);
        if (field.min == null) {
            field.min = 1;
        }
        titleTextView.setText(ScStringManager.appendRequiredAsterisk(field.mandatory, field.desc.get(ScConstants.getUserLanguage())));
        if ((field.hint != null) && (field.hint.get(ScConstants.getUserLanguage()) != null)) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(getHint(field.hint));
        }
        if (field.addMore && enabled && !field.disabled) {
            addMoreLinearLayout.setVisibility(View.VISIBLE);
            addMoreLinearLayout.setOnClickListener(view -> {
                // Rows the user adds pass isFileFirst, so a leading file dependent opens its
                // chooser at once.
                appendArrayDependencyInputs(fieldTitle, field, null, linearLayout, addMoreLinearLayout, true);
                EventBus.getDefault().post(new ScDynamicFormEvent(
                        ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                        fieldTitle));
            });
        }
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            try {
                // Saved rows arrive as Gson maps and each is copied into a LinkedHashMap for its
                // child. An empty saved list still gives one row, and a value that cannot be read
                // as a list gives one empty row. The saved list stays as the answer until rows
                // produce answers of their own.
                ArrayList<LinkedTreeMap<String, Object>> data = ScDataUtils.getArrayListFromObject(applicationData.get(fieldTitle));
                if (data.size() <= 0) {
                    appendArrayDependencyInputs(fieldTitle, field, null, linearLayout, addMoreLinearLayout, false);
                } else {
                    for (LinkedTreeMap<String, Object> item : data) {
                        LinkedHashMap<String, Object> itemForCurrentDataset = new LinkedHashMap<>();
                        for (String key : item.keySet()) {
                            itemForCurrentDataset.put(key, item.get(key));
                        }
                        appendArrayDependencyInputs(fieldTitle, field, itemForCurrentDataset,
                                linearLayout, addMoreLinearLayout, false);
                    }
                }
                extraData.put(fieldTitle, applicationData.get(fieldTitle));
            } catch (Exception e) {
                e.printStackTrace();
                appendArrayDependencyInputs(fieldTitle, field, null, linearLayout, addMoreLinearLayout, false);
            }
        } else {
            for (int i = 0; i < field.min; i++) {
                appendArrayDependencyInputs(fieldTitle, field, null, linearLayout, addMoreLinearLayout, false);
            }
        }
        return linearLayoutView;
    }

    /**
     * Appends one row. The current child count is the new row's zero-based index, used to pick its
     * default and label. A row with no saved item takes the default list entry at that index: with
     * two default maps, rows 0 and 1 are prefilled and row 2 starts empty.
     */
    private void appendArrayDependencyInputs(String fieldTitle, ScFormFieldModel field, LinkedHashMap<String, Object> applicationData,
                                             LinearLayout linearLayout, LinearLayout addMoreLinearLayout, boolean isFileFirst) {
        int remainingAttachments = linearLayout.getChildCount();
        LinkedHashMap<String, Object> contentForCurrentDataset = applicationData != null ?
                new LinkedHashMap<>(applicationData) : null;
        if ((contentForCurrentDataset == null) && (field.defaultValue instanceof ArrayList)) {
            ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) field.defaultValue;
            if (data.size() > 0) {
                if (remainingAttachments < data.size()) {
                    contentForCurrentDataset = new LinkedHashMap<>(data.get(remainingAttachments));
                }
            }
        }
        LinearLayout linearLayoutView = (LinearLayout) View.inflate(activity,
                R.layout.widget_form_array_item, null);
        LinearLayout linearLayoutData = (LinearLayout) linearLayoutView.findViewById(R.id.array_item_ll_data);
        TextView textViewIndex = (TextView) linearLayoutView.findViewById(R.id.array_item_tv_index);
        ImageView imageViewDelete = (ImageView) linearLayoutView.findViewById(R.id.array_item_iv_delete);
        if ((field.dependencies != null) && (field.dependencies.size() > 0)) {
            // The child shares activity, fragment and field definitions but gets this row's data
            // and its own answer maps, so dependent titles repeat across rows without clashing.
            ScDynamicFormUtils dynamicFormUtils = new ScDynamicFormUtils(activity, fragment, extraFields,
                    contentForCurrentDataset, onBringChildrenListener);
            dynamicFormUtils.setEnabled(enabled && !field.disabled);
            for (int i = 0; i < field.dependencies.size(); i++) {
                View view;
                String dependency = field.dependencies.get(i);
                ScFormFieldModel fieldForCurrentDataset = extraFields.Fields.get(dependency);
                // Only a user-added row whose first dependent is a file builds it with autoClick;
                // every other dependent is built normally.
                if (isFileFirst && (i == 0) && (fieldForCurrentDataset != null) &&
                        ScStringUtils.equalsIgnoreCase(fieldForCurrentDataset.type, "file")) {
                    view = dynamicFormUtils.appendFileInput(dependency, fieldForCurrentDataset, true);
                } else {
                    view = dynamicFormUtils.getViewWithField(dependency);
                }
                if (view != null) {
                    linearLayoutData.addView(view);
                }
            }
            // Children are appended in the same order as row views, which row deletion relies on.
            ArrayList<ScDynamicFormUtils> dependenciesUtils = extraDynamicFormUtils.get(fieldTitle);
            if (dependenciesUtils == null) {
                dependenciesUtils = new ArrayList<>();
            }
            dependenciesUtils.add(dynamicFormUtils);
            extraDynamicFormUtils.put(fieldTitle, dependenciesUtils);
        }
        if (!field.noDelete && enabled && !field.disabled) {
            imageViewDelete.setOnClickListener(view -> {
                removeArrayDependencyInputs(fieldTitle, field, linearLayoutView, linearLayout, addMoreLinearLayout);
                EventBus.getDefault().post(new ScDynamicFormEvent(
                        ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                        fieldTitle));
            });
        } else {
            imageViewDelete.setVisibility(View.GONE);
        }
        ArrayList<String> styles = !ScStringUtils.isNotEmpty(field.style) ? new ArrayList<>() :
                new ArrayList<>(Arrays.asList(ScStringUtils.splitByWholeSeparator(field.style, "|")));
        if (styles.contains(UNORDERED_STYLE_ARRAY_FORM_FIELD)) {
            textViewIndex.setVisibility(View.GONE);
        } else {
            // Labels count from 1, so the first row reads "1.".
            textViewIndex.setText(Integer.toString(remainingAttachments + 1) + ".");
        }
        if (remainingAttachments == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        // From here the count includes the new row, which is about to be added.
        remainingAttachments++;
        // Reaching field.max hides add-more: with max 3, adding the third row hides it.
        if ((field.max != null) && (remainingAttachments == field.max)) {
            addMoreLinearLayout.setVisibility(View.GONE);
        }
        // Rows up to field.min cannot be deleted. Example with min 1: the first row gets no delete
        // icon; adding a second row shows it on both.
        if (remainingAttachments <= field.min) {
            imageViewDelete.setVisibility(View.GONE);
        } else if (!field.noDelete && enabled && !field.disabled) {
            // Re-shows delete on the first min rows, hidden when they were added; they exist
            // because the count now exceeds min.
            for (int i = 0; i < field.min; i++) {
                ImageView iv = (ImageView) linearLayout.getChildAt(i).findViewById(R.id.array_item_iv_delete);
                iv.setVisibility(View.VISIBLE);
            }
        }
        linearLayout.addView(linearLayoutView);
        extraLinearLayouts.put(fieldTitle, linearLayout);
    }

    /**
     * Removes one row and its child instance at the same index, then renumbers labels from 1.
     * Add-more returns below max, and at exactly min rows the delete icons are hidden again.
     * Example with min 1: deleting one of two rows leaves one row without a delete icon.
     */
    private void removeArrayDependencyInputs(String fieldTitle, ScFormFieldModel field, LinearLayout childView,
                                             LinearLayout linearLayout, LinearLayout addMoreLinearLayout) {
        int location = linearLayout.indexOfChild(childView);
        linearLayout.removeViewAt(location);
        ArrayList<ScDynamicFormUtils> dependenciesUtils = extraDynamicFormUtils.get(fieldTitle);
        dependenciesUtils.remove(location);
        extraDynamicFormUtils.put(fieldTitle, dependenciesUtils);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ((TextView)
                    (linearLayout.getChildAt(i)).
                            findViewById(R.id.array_item_tv_index)).
                    setText(Integer.toString(i + 1) + ".");
        }
        if (linearLayout.getChildCount() == 0) {
            linearLayout.setVisibility(View.GONE);
        }
        int remainingAttachments = linearLayout.getChildCount();
        if ((field.max != null) && (remainingAttachments < field.max)) {
            addMoreLinearLayout.setVisibility(View.VISIBLE);
        }
        if (remainingAttachments == field.min) {
            for (int i = 0; i < field.min; i++) {
                ImageView iv = (ImageView) linearLayout.getChildAt(i).findViewById(R.id.array_item_iv_delete);
                iv.setVisibility(View.GONE);
            }
        }
        extraLinearLayouts.put(fieldTitle, linearLayout);
    }

    /**
     * Keeps a value without any view, so getViewWithField returns null for it. A saved answer wins
     * over the default. Unlike the visible widgets, its data$ subscriber reacts when the key is
     * present with null, removing the answer, because it tests containsKey.
     */
    private View appendHiddenInput(String fieldTitle, ScFormFieldModel field) {
        fragment.compositeDisposable.add(data$.subscribeWith(new DisposableObserver<HashMap<String, Object>>() {
            @Override
            public void onNext(HashMap<String, Object> outGoingData) {
                if ((outGoingData == null) || (!outGoingData.containsKey(fieldTitle))) {
                    return;
                }
                if (ScObjectUtils.isNotEmpty(outGoingData.get(fieldTitle))) {
                    extraData.put(fieldTitle, outGoingData.get(fieldTitle));
                } else {
                    extraData.remove(fieldTitle);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }));
        if ((applicationData != null) && (applicationData.get(fieldTitle) != null)) {
            extraData.put(fieldTitle, applicationData.get(fieldTitle));
        } else if (field.defaultValue != null) {
            extraData.put(fieldTitle, field.defaultValue);
        }
        return null;
    }

    /**
     * Checks this instance's tracked fields in creation order and stops at the first invalid one:
     * it shows a dialog "description: error", marks the field and moves focus to it. Only then are
     * array rows checked, each child running the same steps, and the first failing row ends the
     * search. Each tracked title must exist in extraFields.Fields.
     */
    public boolean selectedExtrasAreValid() {
        ArrayList<String> extraFields = new ArrayList<>(extrasAreValid.keySet());
        for (int i = 0; i < extraFields.size(); i++) {
            String extraField = extraFields.get(i);
            if (!extrasAreValid.get(extraField)) {
                String errorMessage;
                errorMessage = this.extraFields.Fields.get(extraField).desc.get(ScConstants.getUserLanguage())
                        + ": " + extraErrors.get(extraField);
                ScPromptUtils.showSimpleOkDialog(activity, null, errorMessage, null);
                // Text-like and file fields get their inline error; checkboxes get an empty error
                // text. Fields of other kinds are reported by the dialog alone.
                if (extraTextInputs.get(extraField) != null) {
                    TextInputLayout textInputLayout = extraTextInputs.get(extraField);
                    textInputLayout.setError(extraErrors.get(extraField));
                    if (textInputLayout.getParent() != null) {
                        textInputLayout.getParent().requestChildFocus(textInputLayout, textInputLayout);
                    }
                    textInputLayout.requestFocus();
                } else if (extraCheckBoxes.get(extraField) != null) {
                    CheckBox checkBox = extraCheckBoxes.get(extraField);
                    checkBox.setError("");
                    if (checkBox.getParent() != null) {
                        checkBox.getParent().requestChildFocus(checkBox, checkBox);
                    }
                    checkBox.requestFocus();
                }
                return false;
            }
        }
        ArrayList<String> fieldsWithDependencies = new ArrayList<>(extraDynamicFormUtils.keySet());
        boolean selectedExtrasAreValid = true;
        outerloop:
        for (int i = 0; i < fieldsWithDependencies.size(); i++) {
            ArrayList<ScDynamicFormUtils> dynamicFormUtils = extraDynamicFormUtils.get(fieldsWithDependencies.get(i));
            for (ScDynamicFormUtils dynamicFormUtilsItem : dynamicFormUtils) {
                if (!dynamicFormUtilsItem.selectedExtrasAreValid()) {
                    selectedExtrasAreValid = false;
                    break outerloop;
                }
            }
        }
        return selectedExtrasAreValid;
    }

    /**
     * Returns this instance's own extraData map, not a copy, after writing derived answers into
     * it. Each array field becomes the list of its rows' answer maps, leaving out rows with no
     * answers; when every row is empty the previous value, such as the saved list, stays.
     */
    public HashMap<String, Object> getExtraDetailData() {
        HashMap<String, Object> extraData = this.extraData;
        ArrayList<String> extraDataKeys = new ArrayList<>(extraDynamicFormUtils.keySet());
        for (int i = 0; i < extraDataKeys.size(); i++) {
            ArrayList<ScDynamicFormUtils> dynamicFormUtils = extraDynamicFormUtils.get(extraDataKeys.get(i));
            ArrayList<HashMap<String, Object>> extraDynamicFormUtilsData = new ArrayList<>();
            for (ScDynamicFormUtils dynamicFormUtilsDatum : dynamicFormUtils) {
                // Each row collects its own answers the same way, so nested arrays and tags inside
                // rows are resolved too.
                HashMap<String, Object> extraDependenciesData = dynamicFormUtilsDatum.getExtraDetailData();
                if (!extraDependenciesData.isEmpty()) {
                    extraDynamicFormUtilsData.add(extraDependenciesData);
                }
            }
            if (extraDynamicFormUtilsData.size() > 0) {
                extraData.put(extraDataKeys.get(i), extraDynamicFormUtilsData);
            }
        }
        extraDataKeys = new ArrayList<>(extraChipInputs.keySet());
        for (int i = 0; i < extraDataKeys.size(); i++) {
            NachoTextView chipInputField = extraChipInputs.get(extraDataKeys.get(i));
            // An unfinished typed token is turned into a chip first, so a trailing "b" in "a,b" is
            // included in the answer.
            chipInputField.chipifyAllUnterminatedTokens();
            extraData.put(extraDataKeys.get(i), chipInputField.getChipValues());
        }
        return extraData;
    }

    /**
     * Routes a file-chooser result. Array rows receive it first, since the field that opened the
     * chooser may live in a row; each instance acts only if it holds a pending title, and clears
     * it on every path. A file up to 16 × 1024 × 1024 bytes is stored as base64 and marks the
     * field valid.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Set<String> mapKeys = extraDynamicFormUtils.keySet();
        ArrayList<String> keys = new ArrayList<>(mapKeys);
        for (int i = 0; i < keys.size(); i++) {
            ArrayList<ScDynamicFormUtils> dynamicFormUtilsList = extraDynamicFormUtils.get(keys.get(i));
            for (ScDynamicFormUtils dynamicFormUtils : dynamicFormUtilsList) {
                dynamicFormUtils.onActivityResult(requestCode, resultCode, data);
            }
        }
        if ((TextUtils.isEmpty(currentFileUploadFieldTitle)) ||
                (resultCode != Activity.RESULT_OK) || (requestCode != FILE_SELECT_CODE)) {
            currentFileUploadFieldTitle = null;
            return;
        }
        try {
            Uri uri = data.getData();
            String path = ScPathUtils.getPath(activity, uri);
            File file = new File(path);
            // 16 MB upload limit
            if (Long.parseLong(ScFileUtils.getSizeFromFile(file)) <= 16777216L) {
                // The answer is stored before the views are updated, so a failure while updating
                // the views still keeps the file as the answer.
                extraData.put(currentFileUploadFieldTitle, ScMediaManager.getBase64FromFile(file));
                extrasAreValid.put(currentFileUploadFieldTitle, true);
            } else {
                // A larger file shows a toast with the readable limit and leaves the previous
                // answer in place.
                String fileSizeRestriction = ScFileUtils.getReadableFileSize(16777216L);
                Toast.makeText(activity, activity.getString(R.string.ERROR_FILE_SIZE_EXCEEDED).
                        replace("{{fileSize}}", fileSizeRestriction), Toast.LENGTH_SHORT).show();
                currentFileUploadFieldTitle = null;
                return;
            }
            String fileName = ScFileUtils.getNameFromFile(file);
            // The field's layout is found by title; the box then shows the file name with a clear
            // icon, and the view button of any saved file is hidden.
            LinearLayout linearLayout = extraLinearLayouts.get(currentFileUploadFieldTitle);
            CustomTextInputLayout textInputLayout = (CustomTextInputLayout)
                    linearLayout.findViewById(R.id.form_file_til);
            ClickToSelectFileEditText editText = (ClickToSelectFileEditText) textInputLayout.getEditText();
            Button button = (Button) linearLayout.findViewById(R.id.form_file_btn);
            textInputLayout.setError(null);
            editText.setText(fileName);
            editText.setClearIconVisible(true);
            button.setVisibility(View.GONE);
            EventBus.getDefault().post(new ScDynamicFormEvent(
                    ScDynamicFormEvent.ScDynamicFormEnum.TYPE_DATA_CHANGED,
                    currentFileUploadFieldTitle));
        } catch (Exception e) {
            // Any failure on this path, including a path that cannot be resolved or an Intent
            // without data, ends in a generic error toast.
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR),
                    Toast.LENGTH_SHORT).show();
        }
        currentFileUploadFieldTitle = null;
    }

}
