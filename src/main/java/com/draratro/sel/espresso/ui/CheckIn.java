/*
 * A compound view that inflates a check-in form with an image, title, optional subtitle, message
 * box, post button, a list of sharing providers and a list of metadata labels. The post button is
 * enabled only while the message is non-empty and at least one provider is both enabled and
 * selected. The nested SnsAdapter supplies the provider rows and toggles their checkboxes on row
 * clicks. When a checked provider is not logged in, it starts a sign-in and reports the result
 * through OnSnsStatusChangeListener, which setSns wires back to this view. Call destroy() to
 * detach the adapter listener and the text watcher.
 */
package com.draratro.sel.espresso.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.draratro.geom.Size;
import com.draratro.image.ImageClient;
import com.draratro.image.UriImageRequest;
import com.draratro.sel.espresso.R;
import com.draratro.sel.espresso.io.sns.SnsOauth;
import com.draratro.sel.espresso.ui.CheckIn.SnsAdapter.OnSnsStatusChangeListener;
import com.draratro.sel.espresso.ui.CheckIn.SnsAdapter.Sns;
import com.draratro.sns.Listener.LoginListener;
import com.draratro.ui.StaticListView;

import java.util.ArrayList;
import java.util.List;

public class CheckIn extends RelativeLayout {

	private static final String TAG = CheckIn.class.getSimpleName();
	private ImageView mImage;
	private TextView mTitle;
	private TextView mSubtitle;
	EditText mMessage;
	Button mPost;
	ListView mSnsList;
	private StaticListView mMetadata;
	
	private TextWatcher mTextChangeListener;
	
	public CheckIn(Context context) {
		super(context);
		init(null, 0);
	}
	
	public CheckIn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	
	public CheckIn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	/**
	 * Returns null when no adapter is set, for example after destroy(); otherwise it returns only
	 * the providers that are both enabled and selected.
	 */
	public List<Sns> getSelectedSnsProviders() {
		SnsAdapter adapter = (SnsAdapter)mSnsList.getAdapter();
		return adapter != null ? adapter.getSelected() : null;
	}
	
	public void setImageBitmap(Bitmap img) {
		mImage.setImageBitmap(img);
	}
	
	public void setImageResource(int resId) {
		mImage.setImageResource(resId);
	}
	
	/**
	 * The image is loaded through ImageClient into mImage, with the request scaled from a Size
	 * built from 120.
	 */
	public void setImageUri(String imageUri) {
		ImageClient.instance().execute(new UriImageRequest(imageUri).scaledSize(new Size<Integer>(120)), mImage);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}

	public void setMetadata(MetaAdapter adapter) {
		mMetadata.setAdapter(adapter);
	}
	
	/**
	 * Clears the listener on the previous adapter first so it stops driving this view's button and
	 * focus. The same adapter also serves as the row click listener, and passing null clears both.
	 */
	public void setSns(final SnsAdapter adapter) {
		SnsAdapter sns = (SnsAdapter)mSnsList.getAdapter();
		if (sns != null) {
			sns.setOnSnsStatusChangeListener(null);
		}
		mSnsList.setAdapter(adapter);
		mSnsList.setOnItemClickListener(adapter);
		if (adapter != null) {
			adapter.setOnSnsStatusChangeListener(new OnSnsStatusChangeListener() {
				@Override
				public void onSnsSelected(Sns sns) {
					// Recomputed on every checkbox change. For example, with message "hi" and one
					// provider enabled and selected the button is enabled; unchecking that last
					// provider disables it.
					mPost.setEnabled(mMessage.getText().length() > 0 && adapter.isNetworkAvailable());
					if (mPost.isEnabled()) {
						mMessage.requestFocus();
					}
				}
				
				// Also called after a failed or cancelled sign-in. Clearing and then requesting
				// focus forces a fresh focus change, and the keyboard request is posted so it runs
				// after that change has been handled.
				public void onSnsLoggedIn(Sns sns) {
					mMessage.clearFocus();
					mMessage.requestFocus();
					post(new Runnable() {
						public void run() {
							((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mMessage, InputMethodManager.SHOW_IMPLICIT);
						}
					});
				};
			});
		}
	}
	
	public void setSubtitle(String title) {
		// Null and empty are treated alike: GONE hides the subtitle and frees its space.
		if (title == null || title.length() == 0) {
			mSubtitle.setVisibility(View.GONE);
		} else {
			mSubtitle.setVisibility(View.VISIBLE);
			mSubtitle.setText(title);
		}
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void destroy() {
		// Detaches the adapter and its listener; after this call getSelectedSnsProviders returns
		// null.
		setSns(null);
		mMessage.removeTextChangedListener(mTextChangeListener);
	}
	
	/**
	 * attrs and defStyle are not read here. The layout is inflated with attachToRoot set to true,
	 * so its children become children of this view, and the findViewById lookups below depend on
	 * that.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
		inflater.inflate(R.layout.check_in, this, true);
		mImage = (ImageView)findViewById(R.id.image);
		mTitle = (TextView)findViewById(R.id.title);
		mSubtitle = (TextView)findViewById(R.id.subtitle);
		mMessage = (EditText)findViewById(R.id.message);
		mPost = (Button)findViewById(R.id.post);
		mSnsList = (ListView)findViewById(R.id.sns_list);
		mMetadata = (StaticListView)findViewById(R.id.metadata);

		// Starts disabled because the message is empty and no provider in the default adapter is
		// enabled yet.
		mPost.setEnabled(false);
		// An empty SparseBooleanArray returns false for every key, so every default provider
		// starts with enabled set to false.
		setSns(new SnsAdapter(new SparseBooleanArray()));
		mSnsList.setDivider(null);
		mMessage.addTextChangedListener(mTextChangeListener = new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override public void afterTextChanged(Editable s){}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text with no available provider leaves the button in its current
				// state; in that case only onSnsSelected changes it.
				if (mMessage.getText().length() > 0) {
					SnsAdapter sns = (SnsAdapter)mSnsList.getAdapter();
					if (sns.isNetworkAvailable()) {
						mPost.setEnabled(true);
					}
				} else {
					mPost.setEnabled(false);
				}
			}
		});	
	}

	/**
	 * Read-only adapter that shows one label row per Meta entry.
	 */
	public static final class MetaAdapter extends BaseAdapter {
		private List<Meta> mMeta = new ArrayList<Meta>();
		
		public MetaAdapter(List<Meta> metadata) {
			// Copies the entries into this adapter's own list, so later changes to the caller's
			// list do not change the rows.
			mMeta.addAll(metadata);
		}
		
		@Override
		public int getCount() {
			return mMeta.size();
		}

		@Override
		public Meta getItem(int position) {
			return mMeta.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			ViewHolder holder;
			// View-holder reuse: only new rows are inflated, and recycled rows keep their cached
			// label in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.check_in_meta_item, parent, false);
				convertView.setTag(holder = new ViewHolder().label((TextView)convertView.findViewById(R.id.label)));
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.label.setText(getItem(position).label);
			return convertView;
		}

		public static final class Meta {
			public String label;
			
			public Meta label(String label) {
				this.label = label;
				return this;
			}
		}

		static final class ViewHolder {
			private TextView label;

			private ViewHolder() {}
			
			private ViewHolder label(TextView label) {
				this.label = label;
				return this;
			}
		}
	}

	/**
	 * Holds the provider rows. Each row has three flags: enabled dims the row and gates selection,
	 * selected mirrors the checkbox, and loggedIn decides whether a check starts a sign-in.
	 */
	public static final class SnsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
		private final List<Sns> mNetworks = new ArrayList<Sns>();
		// Set through setCountry(); decides whether GetGlue is offered
		private static String mCountryCode;
		
		/**
		 * Rows appear in fixed order, with the country-dependent row in the middle. Each enabled
		 * flag is looked up by view id; for example, an array holding only sns_twitter → true
		 * enables only the last row.
		 */
		public SnsAdapter(SparseBooleanArray initialSelectedItemIds) {
			mNetworks.add(new Facebook().id(R.id.sns_facebook).label(R.string.IDMR_TEXT_COMMON_SERVICE_FACEBOOK_STRING).logo(R.drawable.facebook).enabled(initialSelectedItemIds.get(R.id.sns_facebook))); 
			// The match is exact and case-sensitive, so "US" or null skips this row.
			if (mCountryCode != null && mCountryCode.equals("us")) {
				mNetworks.add(new GetGlue().id(R.id.sns_getglue).label(R.string.espresso_sns_getglue).enabled(initialSelectedItemIds.get(R.id.sns_getglue)));
			}
			mNetworks.add(new Twitter().id(R.id.sns_twitter).label(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING).logo(R.drawable.twitter).enabled(initialSelectedItemIds.get(R.id.sns_twitter)));
		}

		public SnsAdapter(List<Sns> providers) {
			mNetworks.addAll(providers);
		}
		
		public static void setCountry(String countryCode) {
			mCountryCode = countryCode;
		}
		
		public void setOnSnsStatusChangeListener(OnSnsStatusChangeListener onSnsStatusChangeListener) {
			this.mOnSnsStatusChangeListener = onSnsStatusChangeListener;
		}
		
		@Override
		public int getCount() {
			return mNetworks.size();
		}

		@Override
		public Sns getItem(int position) {
			return mNetworks.get(position);
		}
		
		/**
		 * Linear scan that returns the first provider with a matching id, or null if none matches.
		 */
		public Sns getItemById(int id) {
			Sns ret = null;
			for (Sns sns : mNetworks) {
				if (sns.id == id) {
					ret = sns;
					break;
				}
			}
			return ret;
		}
		
		public List<Sns> getSelected() {
			List<Sns> ret = new ArrayList<Sns>();
			for (Sns sns : mNetworks) {
				if (sns.enabled && sns.selected) {
					ret.add(sns);
				}
			}
			return ret;
		}
		
		/**
		 * Uses the same test as getSelected without building a list, so it is true exactly when
		 * getSelected would be non-empty.
		 */
		public boolean isNetworkAvailable() {
			boolean ret = false;
			for (Sns sns : mNetworks) {
				if (sns.enabled && sns.selected) {
					ret = true;
					break;
				}
			}
			return ret;
		}

		/**
		 * Receives selection and sign-in results; null means nobody is notified.
		 */
		OnSnsStatusChangeListener mOnSnsStatusChangeListener;
		/**
		 * The most recently posted delayed notification, kept so a new click or result can cancel
		 * it before it fires.
		 */
		Runnable mOnSnsRunnable;
		/**
		 * True while a sign-in is in progress; onItemClick ignores every row click until a login
		 * callback clears it.
		 */
		boolean mSnsLogin;
		
		public float getDisabledAlpha() {
			// Alpha used to dim a disabled row's label, logo and subtext.
			return 0.4f;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			Sns item = getItem(position);
			return item != null ? item.enabled : super.isEnabled(position);
		}
		
		/**
		 * Recycled rows are fully rewritten here. The checkbox's id is set to the provider id on
		 * each bind so that onCheckedChanged and onItemClick can map it back to the provider.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			Sns item = getItem(position);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.check_in_sns_item, parent, false);
				convertView.setTag(holder = new ViewHolder().label((TextView)convertView.findViewById(R.id.label))
						.logo((ImageView)convertView.findViewById(R.id.logo))
						.subText((TextView)convertView.findViewById(R.id.sub_text))
						.selected((CheckBox)convertView.findViewById(R.id.selected)));
				// Registered once per inflated row; reused rows keep this adapter as the listener.
				holder.selected.setOnCheckedChangeListener(this);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.label.setText(item.label);
			ViewHelper.setAlpha(holder.label, item.enabled ? 1 : getDisabledAlpha());
			
			holder.logo.setImageResource(item.logo);
			ViewHelper.setAlpha(holder.logo, item.enabled ? 1 : getDisabledAlpha());
			
			holder.selected.setId(item.id);
			holder.selected.setEnabled(item.enabled);
			
			// Subtext state is reset first because a recycled row still carries the previous
			// provider's alpha, visibility and text.
			ViewHelper.setAlpha(holder.subText, 1);
			holder.subText.setVisibility(View.INVISIBLE);
			holder.subText.setVisibility(View.GONE);
			holder.subText.setText(null);

			// Disabled rows show dimmed subtext, which stays blank when no resource is set.
			// Enabled rows that are not logged in show it at full alpha only if a resource is set.
			// Enabled, logged-in rows keep it hidden.
			if (!item.enabled) {
				ViewHelper.setAlpha(holder.subText, getDisabledAlpha());
				holder.subText.setVisibility(View.VISIBLE);
				if (item.subText != 0) {
					holder.subText.setText(item.subText);
				}
			} else if (!item.loggedIn && item.subText != 0) {
				holder.subText.setVisibility(View.VISIBLE);
				holder.subText.setText(item.subText);
			}
			
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The listener is notified even when the id matches no provider, in which case it
			// receives null.
			Sns item = getItemById(buttonView.getId());
			if (item != null) {
				item.selected = isChecked;
			}
			if (mOnSnsStatusChangeListener != null) {
				mOnSnsStatusChangeListener.onSnsSelected(item);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggling the checkbox fires onCheckedChanged first, which updates selected and
			// notifies the listener. Only a check that leaves an unlogged provider checked then
			// starts a sign-in.
			if (!mSnsLogin) {
				final Sns item = getItem(position);
				if (item != null && (item.enabled || !item.loggedIn)) {
					final CompoundButton cb = (CompoundButton)view.findViewById(item.id);
					if (cb != null) {
						// Cancels any pending delayed notification so an earlier result cannot
						// fire after this new toggle.
						cb.removeCallbacks(mOnSnsRunnable);
						cb.setChecked(!cb.isChecked());
						if (cb.isChecked() && !item.loggedIn && !mSnsLogin) {
							LoginListener listener = new LoginListener() {
								@Override
								public void onLoginCanceled() {
									onLoginFailed();
								}

								@Override
								public void onLoginComplete() {
									// Marks the provider logged in and enabled, clears the busy
									// flag and redraws the rows. It then notifies the listener 100
									// ms later through the checkbox's message queue.
									item.loggedIn(true);
									item.enabled(true);
									mSnsLogin = false;
									notifyDataSetChanged();
									cb.removeCallbacks(mOnSnsRunnable);
									cb.postDelayed(mOnSnsRunnable = new Runnable() {
										public void run() {
											if (mOnSnsStatusChangeListener != null) {
												mOnSnsStatusChangeListener.onSnsLoggedIn(item);
											}
										}
									}, 100);
								}

								@Override
								public void onLoginFailed() {
									mSnsLogin = false;
									cb.setChecked(false);
									cb.removeCallbacks(mOnSnsRunnable);
									cb.postDelayed(mOnSnsRunnable = new Runnable() {
										public void run() {
											if (mOnSnsStatusChangeListener != null) {
												mOnSnsStatusChangeListener.onSnsLoggedIn(item);
											}
										}
									}, 100);
								}
							};
							// Set before signIn so that clicks made during sign-in are ignored. If
							// signIn calls back synchronously, the callback clears the flag again
							// afterwards.
							mSnsLogin = true;
							item.signIn(cb.getContext(), listener);
						}
					}
				}
			}
		}

		/**
		 * onSnsSelected follows every checkbox change; onSnsLoggedIn follows the end of each
		 * sign-in, whether it succeeded or failed.
		 */
		public interface OnSnsStatusChangeListener {
			void onSnsLoggedIn(Sns network);
			void onSnsSelected(Sns network);
		}

		/**
		 * A provider row model with fluent setters that each return this. The base isSignedIn
		 * reports the local loggedIn flag, while the subclasses ask the shared service registry
		 * instead.
		 */
		public abstract static class Sns {
			public boolean enabled;
			public int logo;
			public int id;
			public int label;
			public boolean loggedIn;
			public String name;
			public boolean selected;
			public int subText;
			
			public Sns enabled(boolean enabled) {
				this.enabled = enabled;
				return this;
			}
			
			public Sns logo(int logo) {
				this.logo = logo;
				return this;
			}

			public Sns id(int id) {
				this.id = id;
				return this;
			}
			
			public Sns label(int label) {
				this.label = label;
				return this;
			}

			public Sns loggedIn(boolean loggedIn) {
				this.loggedIn = loggedIn;
				return this;
			}

			public Sns name(String name) {
				this.name = name;
				return this;
			}
			
			public Sns selected(boolean selected) {
				this.selected = selected;
				return this;
			}
			
			public Sns subText(int subText) {
				this.subText = subText;
				return this;
			}
			
			public boolean isSignedIn() {
				return loggedIn;
			}
			
			public abstract void signIn(Context context, LoginListener listener);
		}

		/**
		 * signIn casts the context to Activity, so the list's views must be created with an
		 * Activity context.
		 */
		public static final class Facebook extends Sns {
			@Override
			public void signIn(Context currentActivity, LoginListener listener) {
				SnsOauth.getInstance().login("facebook", (Activity)currentActivity, listener);
			}
			
			@Override
			public boolean isSignedIn() {
				return com.draratro.sns.Sns.getInstance().service("facebook").isSignedIn();
			}
		}

		public static final class GetGlue extends Sns {
			@Override
			public void signIn(Context currentActivity, LoginListener listener) {
				SnsOauth.getInstance().login("getglue", (Activity)currentActivity, listener);
			}
			
			@Override
			public Sns enabled(boolean enabled) {
				return super.enabled(enabled);
			}
			
			@Override
			public boolean isSignedIn() {
				return com.draratro.sns.Sns.getInstance().service("getglue").isSignedIn();
			}
		}

		public static final class Twitter extends Sns {
			@Override
			public void signIn(Context currentActivity, LoginListener listener) {
				SnsOauth.getInstance().login("twitter", (Activity)currentActivity, listener);
			}
			
			@Override
			public boolean isSignedIn() {
				return com.draratro.sns.Sns.getInstance().service("twitter").isSignedIn();
			}
		}

		/**
		 * Caches a provider row's child views in the row's tag so that getView avoids repeated
		 * lookups.
		 */
		static final class ViewHolder {
			public TextView label;
			public ImageView logo;
			public TextView subText;
			public CheckBox selected;

			private ViewHolder() {}

			public ViewHolder label(TextView label) {
				this.label = label;
				return this;
			}

			public ViewHolder logo(ImageView logo) {
				this.logo = logo;
				return this;
			}

			public ViewHolder selected(CheckBox selected) {
				this.selected = selected;
				return this;
			}

			public ViewHolder subText(TextView subText) {
				this.subText = subText;
				return this;
			}
		}
	}
}
