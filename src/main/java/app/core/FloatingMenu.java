/*
 * Keeps one floating menu icon, a message tip and a drop-target bubble inside a transparent
 * AbsoluteLayout that is laid over an activity's decor view. show() builds the icon first, because
 * buildMenuIcon creates the container that buildBubble then adds into, and attach() moves that
 * container onto the current activity's root, so the container must exist before attach is called.
 * While the icon is dragged, its callbacks refresh the views and mark the bubble selected when the
 * icon overlaps it. On release, hideBubbleAndTip hides the bubble and, if the bubble was selected,
 * the icon too. A click on the icon hides any visible tip and opens WebPageDialog.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class FloatingMenu {
    /**
     * Full-size transparent layer holding the icon, the bubble and tips; created once in
     * buildMenuIcon and re-parented by attach.
     */
    private AbsoluteLayout container;
    private FloatIconView menuIcon;
    private MessageBubble tipView;
    /**
     * Bubble shown at the top while the icon is dragged; dropping the icon on it hides the icon.
     */
    private DeleteFloatIcon tipBubble;
    private int screenWidth;
    private int screenHeight;
    private AbsoluteLayout.LayoutParams iconParams;
    private AbsoluteLayout.LayoutParams bubbleParams;
    private int bubbleHeight;
    /**
     * Bubble size in pixels: iconSize holds the bubble width (200dp), not the 56dp menu icon,
     * which buildMenuIcon keeps in a local variable of the same name.
     */
    private int iconSize;

    /**
     * Holder is initialised on the first call, so the instance is created lazily, and JVM class
     * initialisation creates it only once even across threads.
     */
    public static FloatingMenu getInstance() {
        return Holder.INSTANCE;
    }

    private void collapseMenu() {
        if (tipView != null && tipView.view.getVisibility() == View.VISIBLE) {
            tipView.hide();
        }
        WebPageDialog.open(ActivityHolder.getActivity());
    }

    private FloatingMenu() {

    }

    // x to apply to the icon on the next refresh; -1 if none
    private int pendingX = -1;

    /**
     * The measured height is 0 until the container has been laid out, so the screen height
     * recorded by the last attach is used instead.
     */
    private int getContainerHeight() {
        if (container != null) {
            int height = container.getMeasuredHeight();
            return height == 0 ? screenHeight : height;
        } else {
            return screenHeight;
        }
    }

    public void attach(Activity activity) {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        screenWidth = m.widthPixels;
        screenHeight = m.heightPixels;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // A view can have only one parent. If the container already sits in this root, nothing is
        // added again. If it sits in another activity's root, it is detached first, because
        // addView would otherwise throw IllegalStateException.
        if (container.getParent() != null) {
            if (container.getParent() == root) {
                return;
            }
            try {
                removeFromParent(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        root.addView(container, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        if (menuIcon != null) {
            menuIcon.scheduleHide();
        }
    }

    /**
     * Reached on drag release through consumeRelease. It hides the bubble; if the icon was dropped
     * on it (selected), it also hides the icon, clears the flag and returns true. Otherwise it
     * returns false. The message tip is not touched here.
     */
    private boolean hideBubbleAndTip() {
        if (tipBubble != null) {
            tipBubble.view.setVisibility(View.GONE);
            if (tipBubble.isIconSelected()) {
                menuIcon.setVisibility(View.GONE);
                tipBubble.setIconSelected(false);
                return true;
            }
        }
        return false;
    }

    private void updateBubblePosition() {
        if (tipBubble != null) {
            // Called on every drag move, so the bubble appears as soon as dragging starts.
            if (tipBubble.view.getVisibility() != View.VISIBLE) {
                tipBubble.view.setVisibility(View.VISIBLE);
            }
            int padding = DisplayUtils.dpToPx(tipBubble.view.getContext(), 20);
            // Both tests must hold. The icon's top must lie within the bubble height plus a 20dp
            // padding, and the icon must overlap the bubble horizontally with the bubble's edges
            // pulled in by that padding. Example: padding 60px, bubble x 240, width 600; an icon
            // at x 200 with width 168 gives 368 > 300 and 200 < 780, so it counts as overlapping.
            boolean iconInBubble = menuIcon.getY() < tipBubble.view.getHeight() + padding;
            boolean iconCenterOverLap = menuIcon.getX() + menuIcon.getWidth() > tipBubble.view.getX() + padding && menuIcon.getX() < tipBubble.view.getX() + tipBubble.view.getWidth() - padding;
            if (iconCenterOverLap && iconInBubble) {
                tipBubble.setIconSelected(true);
            } else {
                tipBubble.setIconSelected(false);
            }
        }
    }

    public void refresh() {
        if (menuIcon != null) {
            menuIcon.invalidate();
            // A value of 0 or more is a queued x position. It is applied once to the icon params
            // and reset to -1, so later refreshes keep the current position.
            if (pendingX >= 0) {
                iconParams.x = pendingX;
                pendingX = -1;
                menuIcon.moveTo(iconParams.x, iconParams.y);
            }
        }
        if (container != null) {
            container.invalidate();
        }
    }


    public void show(Activity activity) {
        // Order matters: buildMenuIcon creates the container that buildBubble adds the bubble
        // into.
        buildMenuIcon(activity);
        buildBubble(activity);
    }

    private void removeFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private void buildBubble(Activity activity) {
        if (tipBubble != null) {
            return;
        }
        int[] screenSize = DisplayUtils.getScreenSize(activity);
        // The bubble is 200dp by 70dp and centred at the top. If the width converts to 600px on a
        // 1080px screen, x = (1080 - 600) / 2 = 240 and y = 0.
        iconSize = DisplayUtils.dpToPx(activity, 200);
        bubbleHeight = DisplayUtils.dpToPx(activity, 70);
        tipBubble = DeleteFloatIcon.create(activity);
        bubbleParams = new AbsoluteLayout.LayoutParams(iconSize, bubbleHeight, (screenSize[0] - iconSize) / 2, 0);
        container.addView(tipBubble.view, bubbleParams);
        // The bubble starts hidden; updateBubblePosition shows it once a drag moves.
        hideBubbleAndTip();
    }

    private void buildMenuIcon(final Activity activity) {
        // Re-show path: an existing icon is made visible again at its last position instead of
        // being rebuilt. removeMenu nulls the field to force a rebuild.
        if (menuIcon != null) {
            if (menuIcon.getVisibility() != View.VISIBLE) {
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.restoreLastPosition();
            }
            return;
        }
        if (container == null) {
            container = new AbsoluteLayout(activity);
            container.setTag("SDFSDFGameMenu");
            container.setBackgroundColor(Color.TRANSPARENT);
        }
        int iconSize = DisplayUtils.dpToPx(activity, 56);
        menuIcon = new FloatIconView(activity, iconSize);
        menuIcon.setIconCallback(new FloatIconView.IconCallback() {
            @Override
            public void onDragMove() {
                refresh();
                updateBubblePosition();
            }

            @Override
            public void onDragEnd() {
                refresh();
            }

            @Override
            public int getScreenHeight() {
                return getContainerHeight();
            }

            @Override
            public boolean consumeRelease() {
                // The release is reported as consumed only when the icon was dropped on the bubble
                // and has just been hidden.
                return hideBubbleAndTip();
            }
        });

        // The icon starts as a 56dp square at (0, 200). The params are read back after
        // clampPosition, so iconParams holds whatever the icon ended up with before it is added.
        iconParams = new AbsoluteLayout.LayoutParams(iconSize, iconSize, 0, 200);
        menuIcon.setParams(iconParams);
        menuIcon.clampPosition();
        iconParams = menuIcon.getParams();
        container.addView(menuIcon, iconParams);
        menuIcon.moveTo(iconParams.x, iconParams.y);
        menuIcon.invalidate();
        menuIcon.scheduleHide();
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the hide schedule, then hides any tip and opens WebPageDialog through
                // collapseMenu.
                menuIcon.scheduleHide();
                collapseMenu();
            }
        });
    }

    /**
     * Only the icon is removed. The container, the bubble and any tip stay, and the next show
     * builds a new icon.
     */
    public void removeMenu() {
        if (menuIcon != null) {
            removeFromParent(menuIcon);
            menuIcon = null;
        }
    }

    public void showTip(final Activity activity, String msg) {
        // No tip is shown without a visible icon, and none is stacked on a tip that is still
        // visible.
        if (menuIcon == null || menuIcon.getVisibility() != View.VISIBLE) {
            return;
        }
        if (tipView != null && tipView.view.getVisibility() == View.VISIBLE) {
            return;
        }
        menuIcon.resetState();
        tipView = MessageBubble.create(activity);
        tipView.setMessage(msg);
        // Measuring with UNSPECIFIED gives the tip's natural width before layout, which the
        // right-side position needs.
        tipView.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int tipWidth = tipView.view.getMeasuredWidth();
        float tipY = menuIcon.getY();
        int tipX;
        // On the left, the tip starts at the icon's right edge. Otherwise it ends one icon width
        // from the screen's right edge: with screen 1080, icon 168 and tip 400, tipX = 1080 - 568
        // = 512.
        if (menuIcon.isLeft()) {
            tipX = (int) (menuIcon.getX() + menuIcon.getMeasuredWidth());
        } else {
            tipX = screenWidth - (menuIcon.getMeasuredWidth() + tipWidth);
        }
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, tipX, (int) tipY);
        container.addView(tipView.view, params);
        tipView.view.setVisibility(View.VISIBLE);
        tipView.show(menuIcon.isLeft());
        // The runnable captures this tip, so a later tipView assignment does not redirect the
        // timeout. After 3000 ms the tip is hidden unless collapseMenu already hid it.
        final MessageBubble tip = tipView;
        tip.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tip.view.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (menuIcon != null) {
                    menuIcon.scheduleHide();
                }
                tip.hide();
            }
        }, 3000);
    }

    static class Holder {
        private static final FloatingMenu INSTANCE = new FloatingMenu();
    }
}
