/*
 * Scales and fades each ViewPager page by its distance from the centre, and hides any page more
 * than one page width away.
 */
package com.welvalix.work.ui.skillup.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they leave the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0);
            return;
        }
        int width = page.getWidth();
        int height = page.getHeight();
        // Position 0.1 gives scale 0.9, and any position past 0.15 either way is held at 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = height * (1 - scale) / 2;
        float horzMargin = width * (1 - scale) / 2;
        // Shrinking leaves gaps, so the page is shifted toward the centre. At 720x1280 with scale
        // 0.9, horzMargin is 36 and vertMargin is 64, so a page right of centre moves -36 + 32 =
        // -4 px.
        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha runs linearly from 0.5 at MIN_SCALE to 1 at full size, so scale 0.9 gives 0.5 +
        // (0.05/0.15)*0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
