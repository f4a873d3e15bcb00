/*
 * Part of the third-party ad network SDK stand-ins (not a real SDK): the placeholder views they
 * share.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Placeholder ads the stand-ins show: a full-screen overlay over an activity's content, a plain
 * placeholder view, and a full-screen dialog holding one.
 */
public final class Placeholders {

    private Placeholders() {
    }

    /**
     * Lays a black full-screen overlay over the activity's content (android.R.id.content) and posts
     * onShown to the main thread. The overlay holds a white text view tagged "ad" (a click runs
     * onAdClick, after removing the overlay if adClickCloses; not clickable without onAdClick) and a
     * button tagged "close" (a click removes the overlay, then runs onClose).
     */
    public static void showOverlay(@NonNull Activity activity, @NonNull String text,
            @Nullable final Runnable onAdClick, final boolean adClickCloses, @NonNull final Runnable onClose,
            @NonNull Runnable onShown) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.setClickable(true);
        TextView adView = new TextView(activity);
        adView.setText(text);
        adView.setTextColor(Color.WHITE);
        adView.setTag("ad");
        if (onAdClick != null) {
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adClickCloses) {
                        content.removeView(overlay);
                    }
                    onAdClick.run();
                }
            });
        }
        overlay.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
                onClose.run();
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(onShown);
    }

    /**
     * A light grey view reading "Placeholder ad " and the id, centred; a click runs onClick.
     */
    @NonNull
    public static TextView placeholder(@NonNull Context context, @Nullable String id,
            @NonNull final Runnable onClick) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Placeholder ad " + id);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.run();
            }
        });
        return placeholder;
    }

    /**
     * Opens a full-screen dialog holding a {@link #placeholder}: onShow when it shows, onClick on a
     * click on the placeholder, onDismiss when it is dismissed.
     */
    @NonNull
    public static Dialog showDialog(@NonNull Context context, @Nullable String id, @NonNull Runnable onClick,
            @NonNull final Runnable onShow, @NonNull final Runnable onDismiss) {
        TextView placeholder = placeholder(context, id, onClick);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(placeholder);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                onShow.run();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismiss.run();
            }
        });
        dialog.show();
        return dialog;
    }
}
