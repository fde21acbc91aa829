/*
 * Stand-in for the CoverFlow library's me.crosswall.lib.coverflow.CoverFlow: a small working
 * replacement, not the library. It sets the ViewPager's page margin (negative to let the side
 * pages show) and a page transformer that shrinks each page by `scale` times its distance from
 * the centre (at most one page) and moves it that many times `spaceSize` towards the centre.
 */
package me.crosswall.lib.coverflow;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverFlow {

    private CoverFlow(ViewPager viewPager, final float scale, float pagerMargin, final float spaceSize) {
        viewPager.setPageMargin((int) pagerMargin);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float p = Math.max(-1f, Math.min(position, 1f));
                page.setScaleX(1f - scale * Math.abs(p));
                page.setScaleY(1f - scale * Math.abs(p));
                page.setTranslationX(-p * spaceSize);
            }
        });
    }

    public static class Builder {

        private ViewPager viewPager;
        private float scale;
        private float pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(viewPager, scale, pagerMargin, spaceSize);
        }
    }
}
