/*
 * Builds Android layout params through chained calls: the static factories on Builder create a
 * Linear, Frame or Relative builder, each owning one params object that starts as MATCH by MATCH.
 * Every setter writes straight into that object through lps(), and build() returns the same
 * instance rather than a copy. Setter calls made after build() therefore change params already
 * handed out. Margins values are reordered into setMargins argument order.
 */
package com.draratro.ui.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratro.ui.Margins;

/**
 * This gives various methods of building Layout.LayoutParams.
 */
public class Layout {
    public static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    public static final class Linear {
        public static final class Builder extends MarginBuilder {
            /**
             * Width and height stay MATCH unless width, height, size, match or wrap is called.
             */
            private final LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(MATCH, MATCH);

            /**
             * @inheritDoc
             */
            @Override
            public LinearLayout.LayoutParams build() {
                return this.lps();
            }

            /**
             * @inheritDoc
             */
            @Override
            public LinearLayout.LayoutParams lps() {
                return this.lp;
            }

            public Builder gravity(final int gravity) {
                this.lps().gravity = gravity;
                return this;
            }

            /**
             * Extra space in the parent LinearLayout is shared among children in proportion to
             * this value.
             */
            public Builder weight(final float f) {
                this.lps().weight = f;
                return this;
            }
        }
    }

    public static final class Relative {
        public static final class Builder extends MarginBuilder {
            private final RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(MATCH, MATCH);

            /**
             * Adds a rule that takes no anchor, such as aligning to a parent edge.
             */
            public Builder rule(final int verb) {
                this.lp.addRule(verb);
                return this;
            }

            public Builder rule(final int verb, final int anchor) {
                this.lp.addRule(verb, anchor);
                return this;
            }

            /**
             * A null anchor leaves the params unchanged; otherwise the anchor's current id is
             * used, so the id must be set before this call.
             */
            public Builder rule(final int verb, final View anchor) {
                if (anchor != null) {
                    this.rule(verb, anchor.getId());
                }
                return this;
            }

            /**
             *
             * @inheritDoc
             */
            @Override
            public RelativeLayout.LayoutParams build() {
                return this.lps();
            }

            /**
             *
             * @inheritDoc
             */
            @Override
            public RelativeLayout.LayoutParams lps() {
                return this.lp;
            }
        }
    }

    public static final class Frame {
        public static final class Builder extends MarginBuilder {
            private final FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(MATCH, MATCH);

            /**
             * {@inheritDoc}
             */
            @Override
            public FrameLayout.LayoutParams build() {
                return this.lps();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public FrameLayout.LayoutParams lps() {
                return this.lp;
            }

            public Builder gravity(final int gravity) {
                this.lps().gravity = gravity;
                return this;
            }
        }
    }

    /**
     * Narrows lps() to margin-capable params so that margins() can call setMargins on it.
     */
    public static abstract class MarginBuilder extends Builder {
        public abstract ViewGroup.MarginLayoutParams lps();

        /**
         * This sets margins of the layout params.
         *
         * @param margins margins
         * @return this
         */
        public MarginBuilder margins(final Margins margins) {
            // setMargins takes left, top, right, bottom, which differs from the top, right,
            // bottom, left order of the four-argument Margins constructor.
            this.lps().setMargins(margins.left, margins.top, margins.right, margins.bottom);
            return this;
        }

        public abstract ViewGroup.MarginLayoutParams build();
    }

    /**
     * These setters return Builder, so a subclass-only call such as gravity cannot be chained
     * after width or size without a cast.
     */
    public static abstract class Builder {
        public abstract ViewGroup.LayoutParams lps();

        public Builder width(final int w) {
            this.lps().width = w;
            return this;
        }

        public Builder height(final int h) {
            this.lps().height = h;
            return this;
        }

        /**
         * Sets both dimensions to one value; for example, size(WRAP) gives WRAP by WRAP.
         */
        public Builder size(final int wh) {
            return this.width(wh).height(wh);
        }

        public Builder match() {
            return this.size(MATCH);
        }

        public Builder wrap() {
            return this.size(WRAP);
        }

        /**
         * Each call returns a fresh builder with its own params object, so builders never share
         * state.
         */
        public static Linear.Builder llps() {
            return new Linear.Builder();
        }

        public static Frame.Builder flps() {
            return new Frame.Builder();
        }

        public static Relative.Builder rlps() {
            return new Relative.Builder();
        }

        public abstract ViewGroup.LayoutParams build();
    }
}
