/*
 * Plays one item's GIF full screen with no title bar, sizing the view from the item's primary
 * media before handing it the item. The item comes from the intent or saved state, and without it,
 * or without the view, the activity closes. Playback follows the activity lifecycle: it is paused
 * in onPause and resumed in onResume.
 */
package com.dranodex.gifboom;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dranodex.gifboom.model.Item;
import com.dranodex.gifboom.model.Media;
import com.dranodex.gifboom.util.IntentUtils;
import com.dranodex.gifboom.widget.GifWithProgressView;

public class GifViewActivity extends BaseActivity {
    private GifWithProgressView gifView;
    private Item item;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.layout_gifview_activity);

        gifView = (GifWithProgressView) findViewById(R.id.item_gif_progress_view);
        item = (Item) IntentUtils.getParcelableOrExtra("com.dranodex.gifboom.item", getIntent(), savedState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (gifView != null && item != null) {
            gifView.setBackgroundColor(Color.BLACK);
            Media primaryMedia = item.getPrimaryMedia();
            int width;
            int height;
            if (item.hasMediaSource()) {
                // Zero dimensions would divide by zero below, so the media's default size is used
                // instead.
                if ((primaryMedia.getWidth() == 0) || (primaryMedia.getHeight() == 0)) {
                    width = primaryMedia.getDefaultWidth();
                    height = primaryMedia.getDefaultHeight();
                } else {
                    // Fits the GIF to the screen width minus 20 px (COMPLEX_UNIT_PX leaves the
                    // value unchanged). On a 1080 px screen the width becomes 1060. A 400x200
                    // landscape GIF then gets height 1060*200/400 = 530, a 200x400 portrait GIF
                    // keeps height 1060 while its width shrinks to 530, and a square one stays
                    // 1060x1060. Integer division truncates.
                    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20.0f, metrics);
                    int newWidth = metrics.widthPixels - spacing;
                    int newHeight;

                    if (primaryMedia.getWidth() > primaryMedia.getHeight()) {
                        newHeight = newWidth * primaryMedia.getHeight() / primaryMedia.getWidth();
                    } else {
                        newHeight = newWidth;
                        newWidth = newWidth * primaryMedia.getWidth() / primaryMedia.getHeight();
                    }

                    width = newWidth;
                    height = newHeight;
                }
            } else {
                // Items without a media source are shown at double their stored size; for example,
                // 150x100 becomes 300x200.
                width = primaryMedia.getWidth() * 2;
                height = primaryMedia.getHeight() * 2;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            gifView.setLayoutParams(layoutParams);

            gifView.setItem(item);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (gifView != null) {
            gifView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (gifView != null) {
            gifView.play();
        }
        super.onResume();
    }
}
