/*
 * Provides media helpers for a messaging UI: image loading, avatars drawn from a picture or from a
 * letter, blurred avatars, ripple and badge drawables, attachment and static-map links, Base64
 * encoding, and photo preparation that rotates images by their EXIF orientation and scales them
 * down. Most helpers are static and stateless, except for one avatar text builder that is cached
 * across calls. The singleton instance owns one MediaPlayer for attachment playback and remembers
 * which dialog and attachment it is playing. Each playback change posts a TYPE_MESSAGE_UPDATED
 * event carrying those ids on the default EventBus, so list rows can redraw their play state.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.wasabeef.blurry.Blurry;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Models.ScLatLngModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;

public class ScMediaManager {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still end up with
     * one shared player owner.
     */
    private static ScMediaManager instance;
    /**
     * Built once on the first setRoundedAvatarList call and then reused, so its size comes from
     * the list avatar dimension read at that moment.
     */
    private static TextDrawable.IBuilder avatarDrawableBuilder;
    private MediaPlayer mediaPlayer;
    /**
     * Runs once prepareAsync finishes: it clears the preparing flag, starts playback and tells
     * listeners which attachment is now playing.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            isPreparingMediaPlayer = false;
            mp.start();
            EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", playingDialogId, playingAttachmentId));
        }
    };
    /**
     * Posts the same update event when playback ends, so the row for this attachment can switch
     * back from its playing state.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", playingDialogId, playingAttachmentId));
        }
    };
    /**
     * Hold the ids of the current playback, and every event posted by this class is stamped with
     * them; destroyMediaPlayer sets both back to null.
     */
    private String playingDialogId, playingAttachmentId;
    public boolean isPreparingMediaPlayer;

    public static synchronized ScMediaManager getInstance() {
        if (instance == null) {
            instance = new ScMediaManager();
        }
        return instance;
    }

    public static void load(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void load(ImageView view, String path) {
        Glide.with(view.getContext())
                .load(path)
                .skipMemoryCache(true)
                .into(view);
    }

    public static void setRoundedAvatarList(Context context, RoundedImageView ivAvatar, String path,
                                            String firstName) {
        // The old image is cleared first, so a recycled row never shows the previous user's
        // picture while the new avatar loads.
        ivAvatar.setImageDrawable(null);
        if (avatarDrawableBuilder == null) {
            int size = Math.round(context.getApplicationContext().getResources().getDimension(R.dimen.avatar_height_width_list));
            avatarDrawableBuilder = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .height(size)
                    .width(size)
                    .toUpperCase()
                    .bold()
                    .endConfig()
                    .rect();
        }
        // The letter placeholder is shown at once, and when a path is given, Glide later replaces
        // it with the loaded picture.
        ivAvatar.setImageDrawable(avatarDrawableBuilder.build(firstName,
                ContextCompat.getColor(context, R.color.sc_txt_color)));
        if (path != null) {
            Glide.with(context)
                    .load(path)
                    .skipMemoryCache(true)
                    .into(ivAvatar);
        }
    }

    /**
     * When basic_info holds an entry for the current user language, the first name comes from it;
     * the last name still comes from last_name.
     */
    public static void setAvatar(ImageView ivAvatar, ScUserModel user) {
        if (user.basic_info != null && user.basic_info.get(ScConstants.getUserLanguage()) != null) {
            setAvatar(ivAvatar, user.profile_pic_uri, user.basic_info.get(ScConstants.getUserLanguage()).name,user.last_name);
        } else {
            setAvatar(ivAvatar, user.profile_pic_uri, user.first_name, user.last_name);
        }
    }

    /**
     * A null or empty path falls back to a text avatar that shows the whole firstName string, not
     * just its first letter.
     */
    public static void setAvatar(ImageView ivAvatar, String path, String firstName) {
        if (!TextUtils.isEmpty(path)) {
            setAvatarWithProfilePicUri(ivAvatar, path);
        } else {
            setAvatarWithoutProfilePicUri(ivAvatar, firstName);
        }
    }
    /**
     * Unlike the three-argument form, the text fallback here shows only the first character of the
     * combined full name.
     */
    public static void setAvatar(ImageView ivAvatar, String path, String firstName, String lastName) {
        if (!TextUtils.isEmpty(path)) {
            setAvatarWithProfilePicUri(ivAvatar, path);
        } else {
            setAvatarWithoutProfilePicUri(ivAvatar, firstName, lastName);
        }
    }

    public static void setAvatarWithProfilePicUri(ImageView ivAvatar, String path) {
        Glide.with(ivAvatar.getContext())
                .load(path)
                .skipMemoryCache(true)
                .into(ivAvatar);
    }

    public static void setAvatarWithoutProfilePicUri(ImageView ivAvatar, String firstName, String lastName) {
        // Sizes the drawable from the view's layout params, and substring(0, 1) needs
        // getUserFullName to return at least one character.
        ivAvatar.setImageDrawable(
                getTextDrawable(ivAvatar.getLayoutParams().height,ivAvatar.getLayoutParams().width,
                        ScStringManager.getUserFullName(firstName,lastName).substring(0, 1)));
    }

    public static void setAvatarWithoutProfilePicUri(ImageView ivAvatar, String name) {
        ivAvatar.setImageDrawable(
                getTextDrawable(ivAvatar.getLayoutParams().height,ivAvatar.getLayoutParams().width, name));
    }

    public static void setBlurryAvatar(ImageView ivAvatar, ScUserModel user) {
        if(user.basic_info != null && user.basic_info.get(ScConstants.getUserLanguage()) != null) {
            setBlurryAvatar(ivAvatar, user.profile_pic_uri, user.basic_info.get(ScConstants.getUserLanguage()).name,user.last_name);
        } else {
            setBlurryAvatar(ivAvatar, user.profile_pic_uri, user.first_name, user.last_name);
        }
    }

    /**
     * The image gets a dark overlay of alpha 45 out of 255 before it is blurred; the fullName
     * argument goes to getUserFullName as the first name.
     */
    public static void setBlurryAvatar(ImageView ivAvatar, String path, String fullName, String lastName) {
        final Context context = ivAvatar.getContext();
        int height = ivAvatar.getLayoutParams().height;
        int width = ivAvatar.getLayoutParams().width;

        if (!TextUtils.isEmpty(path)) {
            // Glide decodes the picture into a 100 by 100 bitmap, and only then does Blurry blur
            // it asynchronously into the view.
            Glide.with(context)
                    .load(path)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>(100, 100) {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    GlideAnimation glideAnimation) {
                            Blurry.with(context)
                                    .color(Color.argb(45, 0, 0, 0))
                                    .async()
                                    .from(resource)
                                    .into(ivAvatar);
                        }
                    });
        } else {
            // Without a picture, the letter drawable is rasterised first, because Blurry takes a
            // bitmap as its source.
            Bitmap bitmap = drawableToBitmap(getTextDrawable(height, width, ScStringManager.getUserFullName(fullName, lastName).substring(0, 1)));
            Blurry.with(context)
                    .color(Color.argb(45, 0, 0, 0))
                    .async()
                    .from(bitmap)
                    .into(ivAvatar);
        }
    }

    /**
     * A new builder is made on every call, so each drawable gets the exact height and width it is
     * given, unlike the cached list builder.
     */
    private static Drawable getTextDrawable(int height, int width, String text) {
        return TextDrawable.builder()
                .beginConfig()
                .height(height)
                .width(width)
                .textColor(Color.WHITE)
                .toUpperCase()
                .bold()
                .endConfig()
                .buildRect(text, ScResourceUtils.getColor(R.color.sc_txt_color));
    }

    /**
     * Returns a BitmapDrawable's own bitmap without copying it; any other drawable is painted onto
     * a new ARGB_8888 bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // A drawable that reports no positive intrinsic size is drawn onto a 1 by 1 bitmap,
        // because createBitmap rejects zero sizes.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would paint at its old bounds and
        // leave the bitmap partly empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void setRippleBackground(View view) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, typedValue.resourceId holds the theme's drawable for that
        // attribute, ready for setBackgroundResource.
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }

    public static void setRippleBackgroundBorderless(View view) {
        TypedValue typedValue = new TypedValue();
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }

    public static void setNumberBadge(Context context, ImageView view,
                                      int number) {
        // Counts above 99 are capped, so 150 shows "99+" and 42 shows "42".
        String value = number > 99 ? "99+"
                : Integer.toString(number);

        Drawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .bold()
                .endConfig()
                .buildRound(value,
                        ScConstants.getAccentColor(context));
        view.setImageDrawable(drawable);
    }

    public static void vibrate(Context context) {
        // Any failure, such as a missing vibrator service, is only logged, so a call from UI code
        // never crashes.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(
                    Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String createAttachmentLink(String id) {
        // The link is the API endpoint, then the version, then /contents/download/ and the id,
        // with the user token added as a token query parameter.
        Uri uri = Uri.parse(ScConstants.getScEndPointApi() + ScConstants.getScEndPointVersion() +
                "/contents/download/" + id);
        return uri.buildUpon()
                .appendQueryParameter("token", ScConstants.getUserToken())
                .build()
                .toString();
    }

    public static String createLocationAttachmentLink(String attachment) {
        ScLatLngModel latLng = ScLocationUtils.getLatLngFromJson(attachment);
        ScLocationUtils.BuilderParams builderParams = ScLocationUtils.defaultUrlLocationParams();
        // Only coordinates the defaults leave null are taken from the attachment JSON, so a preset
        // latitude or longitude wins.
        if (builderParams.latitude == null) {
            builderParams.setLatitude(latLng.lat);
        }
        if (builderParams.longitude == null) {
            builderParams.setLongitude(latLng.lng);
        }
        return generateURI(builderParams);
    }

    public static String generateURI(ScLocationUtils.BuilderParams builderParams) {

        Uri.Builder builder = new Uri.Builder();
        // The marker value ties the colour, a fixed label S and "lat,lng" together, and
        // appendQueryParameter encodes each value as it adds it.
        builder.appendQueryParameter("zoom", builderParams.zoom)
                .appendQueryParameter("size", builderParams.size)
                .appendQueryParameter("maptype", builderParams.mapType)
                .appendQueryParameter("markers", "color:" + builderParams.color + "%7Clabel:S%7C"
                        + builderParams.latitude + "," + builderParams.longitude)
                .appendQueryParameter("key", builderParams.key);

        // Only the encoded query is used and glued to uriSchemeMap, so that prefix must already
        // end where the query string starts.
        String result = builderParams.uriSchemeMap + builder.build().getQuery();
        // Replaces each "&amp;" that is not followed by another '&' with a plain '&'.
        return result.replaceAll("&amp;(?!&)", "&");
    }

    /**
     * Reads the whole file into memory before encoding it, and returns null when reading fails.
     */
    public static String getBase64FromFile(File file) {
        try {
            return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getBase64FromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static File createImageFile(Context context) throws IOException {
        // The name holds only the current time in milliseconds, so two calls in the same
        // millisecond produce the same name.
        String imageFileName = "JPEG_" + Long.toString(System.currentTimeMillis());
        return ScFileUtils.getMessagingFile(context, imageFileName, ".jpg");
    }

    /**
     * Rewrites the given file in place with the rotated, scaled copy as JPEG at quality 80, and
     * returns null on any failure.
     */
    public static File preparePhoto(File imageFile) {
        File file = imageFile;

        try {
            Bitmap bitmap = prepareBitmap(imageFile);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            file = null;
        }

        return file;
    }

    /**
     * Leaves the source file untouched and writes the prepared copy to a new messaging file; it
     * returns null only if creating that file throws.
     */
    public static File prepareGalleryPhoto(Context context, File imageFile) {
        File file = null;

        try {
            file = createImageFile(context);

            Bitmap bitmap = prepareBitmap(imageFile);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return file;
    }

    private static Bitmap prepareBitmap(File imageFile) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The full-size image is decoded before any scaling, so very large photos use a lot of
        // memory at this step.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);

        bitmap = rotateBitmap(imageFile.getAbsolutePath(), bitmap);
        int maxSize = bitmap.getWidth() > bitmap.getHeight() ?
                bitmap.getWidth() : bitmap.getHeight();
        // Integer division sets the factor: a longest side of 4000 gives 3 and a 1333-wide image,
        // while 1500 gives 1 and 800 gives 0.
        int inSampleSize = Math.round(maxSize / 1080);
        // A factor of 0 from images smaller than 1080 pixels is raised to 1, which keeps them at
        // their size and avoids dividing by zero.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / inSampleSize,
                bitmap.getHeight() / inSampleSize, true);

    }

    /**
     * Maps the EXIF orientation values 2 to 8 to the mirror or rotation that shows the photo
     * upright; value 1 and unknown values return the input bitmap.
     */
    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        try {
            int orientation = getExifOrientation(src);

            if (orientation == 1) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            switch (orientation) {
                case 2:
                    matrix.setScale(-1, 1);
                    break;
                case 3:
                    matrix.setRotate(180);
                    break;
                case 4:
                    matrix.setRotate(180);
                    // postScale runs after the rotation, so the flip is applied to the already
                    // rotated image; the order matters for values 4, 5 and 7.
                    matrix.postScale(-1, 1);
                    break;
                case 5:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case 6:
                    matrix.setRotate(90);
                    break;
                case 7:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case 8:
                    matrix.setRotate(-90);
                    break;
                default:
                    return bitmap;
            }
            try {
                // Passing the matrix with filtering on may swap width and height, as happens for
                // rotations of 90 and -90 degrees.
                return Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Reads the orientation tag through reflection on the platform ExifInterface, with 1 as the
     * default when the tag is absent.
     */
    private static int getExifOrientation(String src) throws IOException {
        int orientation = 1;

        try {
            Class<?> exifClass = Class.forName("android.media.ExifInterface");
            Constructor<?> exifConstructor = exifClass.getConstructor(new Class[]{String.class});
            Object exifInstance = exifConstructor.newInstance(new Object[]{src});
            Method getAttributeInt = exifClass.getMethod("getAttributeInt", new Class[]{String.class, Integer.TYPE});
            Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
            String tagOrientation = (String) tagOrientationField.get(null);
            // The boxed Integer is unboxed here, and getAttributeInt returns the default 1 when
            // the file has no orientation tag.
            orientation = (Integer) getAttributeInt.invoke(exifInstance, new Object[]{tagOrientation, Integer.valueOf(1)});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return orientation;

    }

    public static Bitmap bitmapFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // Bounds are set to the intrinsic size so the vector fills the bitmap created just below
        // at that same size.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    public static ImageView getLogoImageView(Context context, String logo) {
        ImageView imageView = new ImageView(context);
        // The logo is 24 dimension units tall with its width wrapping the image, and it has a left
        // margin only, for placing in a horizontal row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScResourceUtils.dimen_24);
        params.setMargins(ScResourceUtils.dimen_8, 0, 0, 0);
        imageView.setLayoutParams(params);
        load(imageView, logo);
        return imageView;
    }

    /**
     * Builds a new player with the shared listeners; it only ever calls setUpMediaPlayer from
     * startMediaPlayer when no player exists yet.
     */
    public void setUpMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void destroyMediaPlayer() {
        if (mediaPlayer != null) {
            // The stop event goes out while the ids are still set, so listeners learn which
            // attachment stopped before the ids are cleared.
            stopMediaPlayer();
            playingDialogId = null;
            playingAttachmentId = null;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The ids are stored before the data source is set, so both the prepared event and the failure
     * event name this attachment.
     */
    public void startMediaPlayer(String dialogId, String attachmentId, String url) {
        playingDialogId = dialogId;
        playingAttachmentId = attachmentId;

        if (mediaPlayer == null) {
            setUpMediaPlayer();
        }
        try {
            // setDataSource is only valid on a reset player, so stopMediaPlayer must run first
            // before an existing player takes another URL.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed data source still posts an update, so the row can leave its loading state.
            EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", playingDialogId, playingAttachmentId));
        }
    }

    public void playMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    public void pauseMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            // reset returns the player to its idle state, so the next startMediaPlayer can set a
            // new data source.
            mediaPlayer.stop();
            mediaPlayer.reset();
            EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", playingDialogId, playingAttachmentId));
        }
    }

    public boolean isPlayingMediaPlayer() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPlayingAttachment(String attachmentId) {
        // Compares against the last started attachment id, which stays set after stop and is
        // cleared only by destroyMediaPlayer.
        return StringUtils.nullSafeCharSequenceEquals(playingAttachmentId, attachmentId);
    }
}
