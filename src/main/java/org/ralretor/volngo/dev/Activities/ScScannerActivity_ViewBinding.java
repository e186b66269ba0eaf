/*
 * Binds the scanner activity's toolbar, camera preview and graphic overlay fields to their views
 * by id, and clears them again on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.CameraSourcePreview;
import org.ralretor.volngo.dev.Views.GraphicOverlay;

public class ScScannerActivity_ViewBinding implements Unbinder {
  private ScScannerActivity target;

  @UiThread
  public ScScannerActivity_ViewBinding(ScScannerActivity target) {
    // The one-argument form looks the views up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScScannerActivity_ViewBinding(ScScannerActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted string names
    // the field in that error.
    target.scannerToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_scanner_toolbar, "field 'scannerToolbar'", Toolbar.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.activity_sc_scanner_preview, "field 'mPreview'", CameraSourcePreview.class);
    target.mGraphicOverlay = Utils.findRequiredViewAsType(source, R.id.activity_sc_scanner_graphic_overlay, "field 'mGraphicOverlay'", GraphicOverlay.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScScannerActivity target = this.target;
    // unbind works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scannerToolbar = null;
    target.mPreview = null;
    target.mGraphicOverlay = null;
  }
}
