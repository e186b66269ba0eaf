package org.ralretor.volngo.dev.Utils;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScViewUtils {

    /**
     * The system status bar height in pixels, or 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight() {
        return ScResourceUtils.getDimenPixelSize("status_bar_height", "android");
    }

    /**
     * Sets the layout height in pixels and keeps the other layout parameters. A null view is
     * ignored.
     */
    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Posted, so the spinner also shows when called before the layout has been measured.
     */
    public static void showSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
    }

    /**
     * Hides the item with the given id; a menu without it is left as it is.
     */
    public static void hidePopupMenuItem(PopupMenu popupMenu, int itemId) {
        MenuItem item = popupMenu.getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * A popup menu hides its item icons unless its helper is told to show them. The helper is not
     * exposed by PopupMenu, so it is read by reflection; on failure the icons stay hidden.
     */
    public static void forceShowPopupMenuIcons(PopupMenu popupMenu) {
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object helper = field.get(popupMenu);
            if (helper instanceof MenuPopupHelper) {
                ((MenuPopupHelper) helper).setForceShowIcon(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the icons of the overflow items too; on a menu that can't, nothing changes.
     */
    public static void forceShowMenuIcons(Menu menu) {
        if (menu == null) {
            return;
        }
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
            return;
        }
        try {
            Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(menu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
