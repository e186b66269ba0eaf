package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.synnapps.carouselview.FixedCarouselView;

import org.ralretor.volngo.dev.R;

/**
 * ButterKnife binding for ScCarouselViewHolder. The constructor looks up the carousel by id and
 * requires it to be a FixedCarouselView, and unbind releases it.
 */
public class ScCarouselViewHolder_ViewBinding implements Unbinder {
    private ScCarouselViewHolder target;

    public ScCarouselViewHolder_ViewBinding(ScCarouselViewHolder target, View source) {
        this.target = target;

        target.carouselView = Utils.findRequiredViewAsType(source, R.id.carousel_view, "field 'carouselView'", FixedCarouselView.class);
    }

    @Override
    public void unbind() {
        ScCarouselViewHolder target = this.target;
        // unbind may run once only, and a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.carouselView = null;
    }
}
