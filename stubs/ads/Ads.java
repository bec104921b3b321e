/*
 * Stand-in for the ad SDK behind BaseActivity's ad methods, which no package registry serves. It loads nothing from
 * a network: a banner is a plain labelled view, and a full-screen ad is a plain labelled dialog shown until the
 * user dismisses it, after which a rewarded ad counts as watched.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Ads {

    public static View banner(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(150);
        view.setBackgroundColor(Color.rgb(255, 200, 0));
        view.setTextColor(Color.BLACK);
        return view;
    }

    /** Shows a full-screen ad; onWatched (may be null) runs once the user has closed it. */
    public static Dialog showFullScreen(Activity activity, Runnable onWatched) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText("Ad (tap to close)");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        if (onWatched != null) {
            dialog.setOnDismissListener(d -> onWatched.run());
        }
        dialog.show();
        return dialog;
    }
}
