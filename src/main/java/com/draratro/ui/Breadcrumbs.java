/*
 * Lays out a horizontal trail of crumb views in a RelativeLayout, with each new child placed to
 * the right of the previous one, so the children alternate crumb, spacer, crumb. push adds a
 * spacer from the SpacerAdapter and then the crumb; pop removes the last crumb together with its
 * spacer. Both hand the views to an AnimatorAdapter, whose default returns no animation, so
 * changes then happen at once. mCurrentIndex marks the last child still counted as live and moves
 * before pop animations finish removing views; push first finishes pending pops so the child list
 * and the index agree again.
 */
package com.draratro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

public class Breadcrumbs extends RelativeLayout {
	public static final String DEFAULT_SPACER = "|";

	AnimatorAdapter mAnimatorAdapter = new AnimatorAdapter();
	/**
	 * Pop animations keyed by crumb id, so a push of a crumb still on screen can cancel its
	 * pending removal.
	 */
	final SparseArray<AnimatorSet> mAnimations = new SparseArray<AnimatorSet>();
	/**
	 * Index of the last live child, or -1 when empty; it advances by two for each crumb after the
	 * first, one for the spacer and one for the crumb.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Pop animations still running, each with the views it will remove, keyed by crumb id.
	 */
	final SparseArray<AnimationInfo> mOutAnimations = new SparseArray<AnimationInfo>();

	private SpacerAdapter mSpacerAdapter = new SpacerAdapter();

	/**
	 * Shared by all instances; it gives ids to spacers and to crumbs without one, which the
	 * RIGHT_OF rules need to refer to.
	 */
	private static int sId = 420;

	static final class AnimationInfo {
		AnimatorSet animation;
		View crumb;
		View spacer;

		final AnimationInfo animation(final AnimatorSet animation) {
			this.animation = animation;
			return this;
		}

		final AnimationInfo crumb(final View crumb) {
			this.crumb = crumb;
			return this;
		}

		final AnimationInfo spacer(final View spacer) {
			this.spacer = spacer;
			return this;
		}
	}

	/**
	 * Subclasses may return an AnimatorSet for a crumb and its spacer; the spacer is null for the
	 * first crumb. Returning null, as here, means no animation. For pop, the views are removed
	 * only once the returned set ends.
	 */
	public static class AnimatorAdapter {
		public AnimatorSet push(final View crumb, final View spacer) {
			return null;
		}
		public AnimatorSet pop(final View crumb, final View spacer) {
			return null;
		}
	}

	/**
	 * Supplies one TextView showing the spacer text for any position; getItem ignores the
	 * position.
	 */
	public static class SpacerAdapter extends BaseAdapter {
		private String mText;

		public class ViewHolder {
			public TextView tv;

			public ViewHolder(final TextView tv) {
				this.tv = tv;
			}
		}

		public SpacerAdapter() {
			this(DEFAULT_SPACER);
		}

		public SpacerAdapter(final String text) {
			mText = text;
		}

		public SpacerAdapter setText(final String text) {
			mText = text;
			return this;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public String getItem(final int position) {
			return mText;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final Context context = parent.getContext();
			View view = convertView;

			ViewHolder vh;
			// Push always passes a null convertView, so each spacer is a fresh TextView tagged
			// with its ViewHolder.
			if (convertView == null) {
				view = getTextView(context);
				vh = new ViewHolder((TextView)view);
				view.setTag(vh);
			} else {
				vh = (ViewHolder)view.getTag();
			}
			vh.tv.setText(getItem(position));
			return view;
		}

		protected TextView getTextView(final Context context) {
			final TextView tv = new TextView(context);
			tv.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
			));
			tv.setTextSize(32f);
			return tv;
		}
	}

	public Breadcrumbs(final Context context) {
		super(context);
		init(null);
	}

	public Breadcrumbs(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public Breadcrumbs(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public AnimatorAdapter getAnimatorAdapter() {
		return mAnimatorAdapter;
	}

	public Breadcrumbs setAnimatorAdapter(final AnimatorAdapter adapter) {
		mAnimatorAdapter = adapter;
		return this;
	}

	public SpacerAdapter getSpacerAdapter() {
		return mSpacerAdapter;
	}

	public Breadcrumbs setSpacerAdapter(final SpacerAdapter adapter) {
		mSpacerAdapter = adapter;
		return this;
	}

	public String getSpacerText() {
		return mSpacerAdapter.getItem(0);
	}

	public Breadcrumbs setSpacerText(final String spacerText) {
		mSpacerAdapter.setText(spacerText);
		return this;
	}

	public void push(final View crumb) {
		if (crumb != null) {
			View spacer = null;

			// Cancels pending pop animations and removes their views first, so the child list
			// matches mCurrentIndex before new children are added.
			killOutAnimations();
			final ViewParent crumbParent = crumb.getParent();

			if (crumbParent != null) {
				// A crumb owned by another parent is detached first, since a View can have only
				// one parent.
				if (crumbParent != this) {
					((ViewGroup)crumbParent).removeView(crumb);
				} else {
					// The crumb is still shown here (pending pops were finished above), so animate it back in.
					++mCurrentIndex;
					// The spacer before this crumb, if any, is the second-to-last child.
					if (getChildCount() > 1) {
						spacer = getChildAt(getChildCount() - 2);
					}
					if (spacer != null) {
						++mCurrentIndex;
					}
					// A pop animation still tracked for this crumb is cancelled with its listeners
					// removed first, so its end callback cannot remove the crumb.
					final AnimatorSet animatorSet = mAnimations.get(crumb.getId());
					mOutAnimations.delete(crumb.getId());
					if (animatorSet != null) {
						animatorSet.removeAllListeners();
						animatorSet.cancel();
					}
					animateIn(crumb, spacer);
					return;
				}
			}

			final ViewGroup.LayoutParams crumbParams = crumb.getLayoutParams();
			RelativeLayout.LayoutParams params = null;
			// The crumb's own RelativeLayout params are reused and gain a rule; other params are
			// copied into RelativeLayout params; with none, WRAP_CONTENT is used.
			if (crumbParams instanceof RelativeLayout.LayoutParams) {
				params = (RelativeLayout.LayoutParams)crumbParams;
			} else if (crumbParams != null) {
				params = new RelativeLayout.LayoutParams(crumbParams);
			}
			if (params == null) {
				params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (getChildCount() > 0) {
				View lastMember = getChildAt(getChildCount() - 1);
				spacer = mSpacerAdapter.getView(getChildCount() - 1, null, this);
				if (spacer == null) {
					spacer = new View(getContext());
				}
				// The adapter's spacer must carry RelativeLayout params or none, or this cast
				// fails.
				RelativeLayout.LayoutParams spacerParams = (RelativeLayout.LayoutParams)spacer.getLayoutParams();
				if (spacerParams == null) {
					spacerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Example: with children [c0], the spacer goes right of c0 and the new crumb right
				// of the spacer, giving [c0, s1, c2] with mCurrentIndex 2.
				spacerParams.addRule(RelativeLayout.RIGHT_OF, lastMember.getId());
				spacer.setLayoutParams(spacerParams);
				spacer.setId(sId++);
				addView(spacer);
				++mCurrentIndex;
				params.addRule(RelativeLayout.RIGHT_OF, spacer.getId());
			}
			if (crumb.getId() == View.NO_ID) {
				crumb.setId(sId++);
			}
			crumb.setLayoutParams(params);
			// Kept invisible until the posted animateIn runs, so it is not drawn before its
			// animation starts.
			crumb.setVisibility(View.INVISIBLE);
			addView(crumb);
			++mCurrentIndex;

			animateIn(crumb, spacer);
		}
	}

	public View pop() {
		View crumb = null;
		if (getChildCount() > 0 &&
				mCurrentIndex >= 0) {
			// The last crumb is removed together with the spacer before it, if any.
			crumb = getChildAt(mCurrentIndex--);
			// getChildAt returns null for index -1, so the first crumb is popped without a spacer.
			// Example: from [c0, s1, c2] with index 2, pop takes c2 and s1 and leaves index 0;
			// another pop takes c0 and leaves -1.
			View spacer = getChildAt(mCurrentIndex);
			if (spacer != null) {
				--mCurrentIndex;
			}

			animateOut(crumb, spacer);
		}

		return crumb;
	}

	/**
	 * Walks the index the same way as pop but removes the views at once, without asking the
	 * AnimatorAdapter.
	 */
	public View popImmediately() {
		View crumb = null;
		if (getChildCount() > 0 &&
				mCurrentIndex >= 0) {
			crumb = getChildAt(mCurrentIndex--);
			View spacer = getChildAt(mCurrentIndex);
			if (spacer != null) {
				--mCurrentIndex;
			}
			finishPop(crumb, spacer);
		}
		return crumb;
	}

	private void killOutAnimations() {
		for (int i = 0; i < mOutAnimations.size(); ++i) {
			final int id = mOutAnimations.keyAt(i);
			final AnimationInfo animationInfo = mOutAnimations.get(id);
			// Listeners are removed before cancel because cancelling an Animator also fires
			// onAnimationEnd, which would run finishPop a second time and change mOutAnimations
			// during this loop.
			animationInfo.animation.removeAllListeners();
			animationInfo.animation.cancel();
			finishPop(animationInfo.crumb, animationInfo.spacer);
		}
		mOutAnimations.clear();
	}

	private void animateIn(final View crumb, final View spacer) {
		// Posted to the view's message queue, so the adapter builds the animation after this call
		// returns and the new children are already in the hierarchy.
		post(new Runnable() {
			@Override
			public void run() {
				final AnimatorSet animatorSet = mAnimatorAdapter.push(crumb, spacer);
				crumb.setVisibility(View.VISIBLE);
				if (animatorSet != null) {
					animatorSet.start();
				}
			}
		});
	}

	private void animateOut(final View crumb, final View spacer) {
		final AnimatorSet animatorSet = mAnimatorAdapter.pop(crumb, spacer);
		if (animatorSet != null) {
			// Recorded so a later push can finish this pop early.
			mOutAnimations.put(crumb.getId(), new AnimationInfo().animation(animatorSet).crumb(crumb).spacer(spacer));
			mAnimations.put(crumb.getId(), animatorSet);
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					mAnimations.remove(crumb.getId());
					mOutAnimations.remove(crumb.getId());
					finishPop(crumb, spacer);
				}
			});
			animatorSet.start();
		} else {
			finishPop(crumb, spacer);
		}
	}

	/**
	 * Only detaches the views; the callers have already moved mCurrentIndex past them.
	 */
	final void finishPop(final View crumb, final View spacer) {
		removeView(crumb);
		if (spacer != null) {
			removeView(spacer);
		}
	}

	/**
	 * Attributes are accepted, but none are read.
	 */
	private void init(final AttributeSet attrs) {

	}
}
