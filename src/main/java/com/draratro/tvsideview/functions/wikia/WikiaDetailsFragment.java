/*
 * Fragment page that shows wiki details for a program or movie passed in through its arguments: a
 * synopsis, popular articles, trending articles and community statistics. onCreateView reads the
 * item, inflates the layout, sets the section headers and links, then starts four AsyncTasks on a
 * shared executor, one per section. Each task fetches on a background thread and hands its result
 * to a matching update method on the main thread. That method hides the section's own spinner and
 * shows the data, or a notice when the result is null or empty. The task fields and the delivered
 * data fields are shared between the tasks, the click handlers and onDestroy, which cancels the
 * tasks that are still running.
 */
package com.draratro.tvsideview.functions.wikia;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.util.DevLog;
import com.draratro.tvsideview.common.wikia.WikiaException;
import com.draratro.tvsideview.common.wikia.client.CommunityInfoClient;
import com.draratro.tvsideview.common.wikia.client.PopularArticlesClient;
import com.draratro.tvsideview.common.wikia.client.SynopsisClient;
import com.draratro.tvsideview.common.wikia.client.TrendingArticlesClient;
import com.draratro.tvsideview.common.wikia.model.WikiaArticleInfo;
import com.draratro.tvsideview.common.wikia.model.WikiaCommunityInfo;
import com.draratro.tvsideview.common.wikia.model.WikiaItemInfo;
import com.draratro.tvsideview.functions.BaseForAllDetailsFragment;
import com.draratro.tvsideview.functions.detail.IDetailFragment;
import com.draratro.tvsideview.functions.wikia.view.LinearListLayout;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.BrowserUtil;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class WikiaDetailsFragment extends BaseForAllDetailsFragment {

	static final String							TAG				= WikiaDetailsFragment.class.getSimpleName();

	/**
	 * Sent as the string "3" in the second parameter of the popular and trending tasks, which pass
	 * it on to their clients.
	 */
	private static final int					ARTICLE_LIMIT	= 3;

	/**
	 * Read from the arguments in onCreateView. While it is null no task is started and the "no
	 * information" text is shown. The click handlers read it when they fire, not when they are
	 * created.
	 */
	WikiaItemInfo								itemInfo		= null;

	private FrameLayout							contentContainer;
	private ScrollView							infoView;
	private TextView							noInfoText;

	/**
	 * The four task handles are kept so that onDestroy can cancel whichever of them is still
	 * running.
	 */
	private AsyncTask<String, Void, String>		synopsisTask;
	private AsyncTask<String, Void, ArrayList<WikiaArticleInfo>>	popularTask;
	private AsyncTask<String, Void, ArrayList<WikiaArticleInfo>>	trendingTask;
	private AsyncTask<Integer, Void, WikiaCommunityInfo>	communityTask;

	private static final int MAX_ITEMS = 3;

	/**
	 * The last lists delivered by the tasks, null until a task delivers. onCreateView hands them
	 * to the new list adapters, so a rebuilt view starts from the data already fetched.
	 */
	private ArrayList<WikiaArticleInfo>			popularArticles	= null;
	private ArrayList<WikiaArticleInfo>			trendingArticles= null;
	/**
	 * Set by CommunityTask when it delivers. The community link handler reads it when clicked, so
	 * a click before delivery passes null to launchLink2, which ignores it.
	 */
	WikiaCommunityInfo							communityInfo   = null;

	@Override
	public void onAttach(final Activity activity) {
		DevLog.debug(TAG, "onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		DevLog.debug(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		DevLog.debug(TAG, "onCreateView()");
		super.onCreateView(inflater, getContainer(), savedInstanceState);

		// Reset items
		this.itemInfo = null;

		// The item is a Parcelable stored under the key "program_detail_wikia_info". With no
		// arguments bundle, itemInfo stays null and the error path below runs.
		final Bundle b = getArguments();
		if (b != null) {
		    this.itemInfo = b.getParcelable("program_detail_wikia_info");
		} else {
		    DevLog.error(TAG, "!! Empty arguments passed to " + TAG + " !!");
		}

		// Inflate the layout.
		final View root = inflater.inflate(getLayoutId2(), null);

		this.contentContainer = (FrameLayout) root.findViewById(R.id.lyt_container);
		// This must be assigned before showLoadingSpinner2 runs, because that method and
		// showContents2 call setVisibility on this field.
		this.noInfoText = (TextView) root.findViewById(R.id.tv_no_wikia_info);
		this.noInfoText.setText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_NO_INFORMATION_STRING);

		// The whole content area starts with the spinner showing. When itemInfo is present,
		// showContents2 below swaps it out at once, and each section keeps its own spinner until
		// its task delivers.
		showLoadingSpinner2(this.contentContainer);

		// Set section headers
		ViewGroup section = (ViewGroup) this.contentContainer.findViewById(R.id.tv_synopsis_title);
		TextView sectionText = (TextView) section.findViewById(com.draratro.beamly.R.id.section_header_text);
		if (this.itemInfo != null) {
			// The synopsis header uses the movie string only for ItemType.MOVIE. Any other type,
			// or a missing item, gets the program string.
			sectionText.setText(this.itemInfo.getItemType() == WikiaItemInfo.ItemType.MOVIE ? com.draratro.beamly.R.string.IDMR_TEXT_ABOUT_THIS_MOVIE : com.draratro.beamly.R.string.IDMR_TEXT_ABOUT_THIS_PROGRAM);
		} else {
		    sectionText.setText(com.draratro.beamly.R.string.IDMR_TEXT_ABOUT_THIS_PROGRAM);
		}

		section = (ViewGroup) this.contentContainer.findViewById(com.draratro.tvsideview.phone.R.id.tv_popular_sec_title);
		sectionText = (TextView) section.findViewById(com.draratro.beamly.R.id.section_header_text);
		sectionText.setText(com.draratro.beamly.R.string.IDMR_TEXT_POPULAR_ARTICLES);

		section = (ViewGroup) this.contentContainer.findViewById(com.draratro.tvsideview.phone.R.id.tv_trending_sec_title);
		sectionText = (TextView) section.findViewById(com.draratro.beamly.R.id.section_header_text);
		sectionText.setText(com.draratro.beamly.R.string.IDMR_TEXT_TRENDING_ARTICLES);

		section = (ViewGroup) this.contentContainer.findViewById(com.draratro.tvsideview.phone.R.id.tv_community_sec_title);
		sectionText = (TextView) section.findViewById(com.draratro.beamly.R.id.section_header_text);
		sectionText.setText(com.draratro.beamly.R.string.IDMR_TEXT_COMMUNITY);

        // Each list gets its adapter now, before any data arrives, because the update methods
        // later cast getAdapter() to WikiaArticleAdapter and call setArticles on it. On a first
        // view both lists are still null here.
        configureArticlesUi2((LinearListLayout) root.findViewById(R.id.lyt_popular_list), popularArticles);
        configureArticlesUi2((LinearListLayout) root.findViewById(R.id.lyt_trending_list), trendingArticles);

		TextView deeplinkView = (TextView) root.findViewById(R.id.tv_synopsis_link_see_all);
		TextView tvDeeplink = (TextView) root.findViewById(R.id.tv_community_deeplink);

		// The underline is applied only when the resource string is non-empty. Otherwise the text
		// from the layout is left as it is.
		String moreText = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_MORE_STRING);
        if (!TextUtils.isEmpty(moreText)) {
            SpannableString sp = new SpannableString(moreText);
            sp.setSpan(new UnderlineSpan(), 0, moreText.length(), 0);
            deeplinkView.setText(sp);
        }
        String linkText = getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_OPEN_COMMUNITY);
        if (!TextUtils.isEmpty(linkText)) {
            SpannableString sp = new SpannableString(linkText);
            sp.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
            tvDeeplink.setText(sp);
        }

		// The "more" link opens the item's deep link. A null item gives a null URL, which
		// launchLink2 logs and drops.
		deeplinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchLink2(itemInfo != null ? itemInfo.getDeepLink() : null);
			}
		});

		tvDeeplink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchLink2(communityInfo != null ? communityInfo.getDeepLink() : null);
			}
		});

		// The join button opens the same item deep link as the "more" link, not the community
		// link.
		root.findViewById(R.id.btn_join_community).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchLink2(itemInfo != null ? itemInfo.getDeepLink() : null);
			}
		});

		// Fetch data for the various sections
		if (this.itemInfo != null) {
			// The four tasks run on the shared executor and can finish in any order. Each one
			// touches only its own section, so none of them waits for the others.
			showContents2(this.contentContainer);
			this.synopsisTask = new SynopsisTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR,
					itemInfo.getContentUrl());
			// Popular and trending both take the item's base URL and the article limit as strings,
			// for example ("<baseUrl>", "3").
			this.popularTask = new PopularTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR,
					itemInfo.getBaseUrl(), String.valueOf(ARTICLE_LIMIT));
			this.trendingTask = new TrendingTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR,
					itemInfo.getBaseUrl(), String.valueOf(ARTICLE_LIMIT));
			// The community lookup is keyed by the item's integer wiki id rather than by a URL.
			this.communityTask = new CommunityTask().executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, itemInfo.getWikiId());
		} else {
			DevLog.error(TAG, "!! Episode Info is invalid/empty !!");
			showErrorMessage2(this.contentContainer);
		}

		return root;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		DevLog.debug(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		DevLog.debug(TAG, "onViewStateRestored()");
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		DevLog.debug(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		DevLog.debug(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		DevLog.debug(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		DevLog.debug(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		DevLog.debug(TAG, "onDestroyView()");

		// Nulling contentContainer makes any task callback that arrives after this point hit the
		// null check in its update method and return without touching views.
		this.noInfoText = null;
		this.contentContainer = null;

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		DevLog.debug(TAG, "onDestroy()");

		// Only tasks whose status is RUNNING are cancelled here. Calling cancel(true) may
		// interrupt the worker, and AsyncTask then calls onCancelled on the main thread. Each
		// onCancelled calls its update method, which returns early once the fragment is no longer
		// added or the view is gone.
		if (this.synopsisTask != null && this.synopsisTask.getStatus() == AsyncTask.Status.RUNNING) {
			DevLog.debug(TAG, "onStop - Cancelling GetSynopsis task...");
			this.synopsisTask.cancel(true);
		}

		if (this.trendingTask != null && this.trendingTask.getStatus() == AsyncTask.Status.RUNNING) {
			DevLog.debug(TAG, "onStop - Cancelling GetTrendingArticles task...");
			this.trendingTask.cancel(true);
		}

		if (this.popularTask != null && this.popularTask.getStatus() == AsyncTask.Status.RUNNING) {
			DevLog.debug(TAG, "onStop - Cancelling GetCommunityInfo task...");
			this.popularTask.cancel(true);
		}

		if (this.communityTask != null && this.communityTask.getStatus() == AsyncTask.Status.RUNNING) {
			DevLog.debug(TAG, "onStop - Cancelling GetCommunityInfo task...");
			this.communityTask.cancel(true);
		}

		// Reset resources
		this.itemInfo = null;
		this.popularArticles = null;
		this.trendingArticles = null;
		this.communityInfo = null;

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		DevLog.debug(TAG, "onDetach()");
		super.onDetach();

	}

	@Override
	public void onPageSelected2() {
		DevLog.debug(TAG, "onPageSelected()");
		super.onPageSelected2();

        // The page-shown event is logged only while the fragment has an activity. The application
        // context is cast to TvSideView to reach its action logger.
        Activity activity = getActivity();
        if (activity != null) {
			TvSideView tvSideView = (TvSideView) activity.getApplicationContext();
			tvSideView.getActionLogger().logWikiaPageShown();
        }
	}

	protected int getLayoutId2() {
		DevLog.debug(TAG, "getLayoutId()");
		return R.layout.wikia_details_fragment;
	}

	@Override
	public IDetailFragment.DetailGroupType getDetailGroupType() {
		return IDetailFragment.DetailGroupType.WIKIA;
	}

	/**
	 * Builds an adapter over feedData, which may be null, and opens the tapped article's deep
	 * link. If the fragment is not added it returns before setting any adapter or listener.
	 */
	private void configureArticlesUi2(LinearListLayout list, ArrayList<WikiaArticleInfo> feedData) {
		DevLog.debug(TAG, "configureArticlesUi()");
		if (!isAdded()) {
			DevLog.error(TAG, "configureArticlesUi - !! Fragment not added. Aborting... !!");
			return;
		}

	    final WikiaArticleAdapter adapter = new WikiaArticleAdapter(getActivity().getApplicationContext(), feedData, getAdapterSettings());
	    list.setAdapter(adapter);

        list.setOnItemClickListener(new LinearListLayout.OnItemClickListener() {

			@Override
			public void onItemClick(ViewGroup parent, View view, Object item, int position, long id) {
				// Items are cast to WikiaArticleInfo. A null item is only logged and opens
				// nothing.
				WikiaArticleInfo info = (WikiaArticleInfo) item;
				if (info != null) {
					launchLink2(info.getDeepLink());
				} else {
					DevLog.debug(TAG, "configureArticlesUi - Doh, nobody here by that name!");
				}
			}
        });
	}

	/**
	 * Used when there is no item. It hides the spinner and the scroll content and shows the "no
	 * information" text. Unlike the other two view helpers, it stores the scroll view in the
	 * infoView field.
	 */
	private void showErrorMessage2(View root) {
	    DevLog.error(TAG, "!! showErrorMessage() - Error. Aborting... !!");

	    if (!isAdded()) {
	        DevLog.error(TAG, "showErrorMessage - !! Fragment not added. Aborting... !!");
	        return;
	    }

	    if (root == null) {
	        DevLog.error(TAG, "showErrorMessage - !! Root View is null. Aborting... !!");
	        return;
	    }

	    // Both views are looked up under the root argument, which onCreateView passes as
	    // contentContainer.
	    final ProgressBar loadingSpinner = (ProgressBar) root.findViewById(R.id.pb_loading);
	    this.infoView = (ScrollView) root.findViewById(R.id.lyt_infoview);

	    // Hide the loading spinner
	    loadingSpinner.setVisibility(View.GONE);

	    // Hide the other contents
	    this.infoView.setVisibility(View.GONE);

	    // Show the notice text
	    this.noInfoText.setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the content area into its loading state: the "no information" text and the scroll
	 * content are hidden and the spinner is shown.
	 */
	private void showLoadingSpinner2(View root) {
	    DevLog.debug(TAG, "showLoadingSpinner()");

	    if (!isAdded()) {
	        DevLog.error(TAG, "showLoadingSpinner - !! Fragment not added. Aborting... !!");
	        return;
	    }

	    if (root == null) {
	        DevLog.error(TAG, "showLoadingSpinner - !! Root View is null. Aborting... !!");
	        return;
	    }

	    final ProgressBar loadingSpinner = (ProgressBar) root.findViewById(R.id.pb_loading);
	    final ScrollView infoView = (ScrollView) root.findViewById(R.id.lyt_infoview);

	    // Hide the "no info" text
	    this.noInfoText.setVisibility(View.GONE);

	    // Hide the contents
	    infoView.setVisibility(View.GONE);

	    // Show the loading spinner
	    loadingSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * The "no information" text is always hidden here, but the spinner is swapped for the content
	 * only when itemInfo is non-null. With no item the spinner stays visible.
	 */
	private void showContents2(View root) {
	    DevLog.debug(TAG, "showContents()");

	    if (!isAdded()) {
	        DevLog.error(TAG, "showContents - !! Fragment not added. Aborting... !!");
	        return;
	    }

	    if (root == null) {
	        DevLog.error(TAG, "showContents - !! Root View is null. Aborting... !!");
	        return;
	    }

	    final ProgressBar loadingSpinner = (ProgressBar) root.findViewById(R.id.pb_loading);
	    final ScrollView infoView = (ScrollView) root.findViewById(R.id.lyt_infoview);

	    // Hide the "no info" text
	    this.noInfoText.setVisibility(View.GONE);

	    // Show the contents only if some info has been provided
	    if (this.itemInfo != null) {
	        // Hide the loading spinner
	        loadingSpinner.setVisibility(View.GONE);
	        // Show the contents
	        infoView.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Called with the fetched synopsis, or with null after a failure or a cancel. It returns early
	 * if the fragment is detached or the view has been destroyed.
	 */
	private void updateSynopsisSection2(String synopsis) {
	    DevLog.debug(TAG, "updateSynopsisSection()");

	    if (!isAdded()) {
	        DevLog.error(TAG, "updateSynopsisSection - !! Fragment not added. Aborting... !!");
	        return;
	    }

        if (this.contentContainer == null) {
            DevLog.error(TAG, "updateSynopsisSection - !! Main View is null. Aborting... !!");
            return;
        }

	    LinearLayout synopsisLayout = (LinearLayout) this.contentContainer.findViewById(R.id.lyt_synopsis);

        // Hide the loading spinner
        View loadingSpinner = synopsisLayout.findViewById(R.id.pb_synopsis);
        loadingSpinner.setVisibility(View.GONE);

	    // Show the synopsis text
	    TextView synopsisText = (TextView) synopsisLayout.findViewById(R.id.tv_synopsis_text);
	    // A null or empty synopsis shows the "no information" string centred. Real text is
	    // left-aligned and vertically centred.
	    if (TextUtils.isEmpty(synopsis)) {
	        synopsisText.setText(getText(com.draratro.beamly.R.string.IDMR_TEXT_COMMON_NO_INFORMATION_STRING));
	        synopsisText.setGravity(Gravity.CENTER);
	    } else {
	        DevLog.info(TAG, "updateSynopsisSection - Synopsis text : " + synopsis);

	        synopsisText.setText(synopsis);
	        synopsisText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    }

	    // The text and the "see all" link are made visible on both branches, so the link appears
	    // even when there is no synopsis.
	    synopsisText.setVisibility(View.VISIBLE);

        // Show the "see all" link
        synopsisLayout.findViewById(R.id.tv_synopsis_link_see_all).setVisibility(View.VISIBLE);
	}

	/**
	 * Called with the fetched list, or with null after a failure or a cancel. The section spinner
	 * is always hidden, and a null or empty list shows the empty notice in place of the list.
	 */
	private void updatePopularArticlesSection2(ArrayList<WikiaArticleInfo> info) {
	    DevLog.debug(TAG, "updatePopularArticlesSection()");

	    if (!isAdded()) {
	        DevLog.error(TAG, "updatePopularArticlesSection - !! Fragment not added. Aborting... !!");
	        return;
	    }

        if (this.contentContainer == null) {
            DevLog.error(TAG, "!! updatePopularArticlesSection - Root View is null. Aborting... !!");
            return;
        }

        LinearLayout latestLayout = (LinearLayout) this.contentContainer.findViewById(R.id.lyt_popular);
        LinearListLayout articlesList = (LinearListLayout) latestLayout.findViewById(R.id.lyt_popular_list);

        TextView emptyNoticeText = (TextView) latestLayout.findViewById(R.id.tv_popular_list_empty);

        // Hide the loading spinner
        View loadingSpinner = latestLayout.findViewById(R.id.pb_popular);
        loadingSpinner.setVisibility(View.GONE);
        // Show the articles list
        if (info != null && info.size() > 0) {
            DevLog.info(TAG, "Num of Popular Articles : " + info.size());

            // Update the data adapter
            WikiaArticleAdapter adapter = (WikiaArticleAdapter) articlesList.getAdapter();
            // The adapter is the one set up in configureArticlesUi2. Replacing its data and
            // calling notifyDataSetChanged redraws the rows without creating a new adapter.
            adapter.setArticles(info);
            adapter.notifyDataSetChanged();

            // Show the list, hide the empty list Notice
            emptyNoticeText.setVisibility(View.GONE);
            articlesList.setVisibility(View.VISIBLE);
        } else {
            // Hide the list items
            articlesList.setVisibility(View.GONE);

            // Show the empty list Notice text
            emptyNoticeText.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Works the same way as the popular section, but on the trending layout ids.
	 */
	private void updateTrendingArticlesSection2(ArrayList<WikiaArticleInfo> info) {
        DevLog.debug(TAG, "updateTrendingArticlesSection()");

        if (!isAdded()) {
            DevLog.error(TAG, "updateTrendingArticlesSection - !! Fragment not added. Aborting... !!");
            return;
        }

        if (this.contentContainer == null) {
            DevLog.error(TAG, "!! updateTrendingArticlesSection - Main View is null. Aborting... !!");
            return;
        }

        LinearLayout trendingLayout = (LinearLayout) this.contentContainer.findViewById(R.id.lyt_trending);
        LinearListLayout articlesList = (LinearListLayout) trendingLayout.findViewById(R.id.lyt_trending_list);

        TextView emptyNoticeText = (TextView) trendingLayout.findViewById(R.id.tv_trending_list_empty);

        // Hide the loading spinner
        View loadingSpinner = trendingLayout.findViewById(R.id.pb_trending);
        loadingSpinner.setVisibility(View.GONE);
        // Show the articles list
        if (info != null && info.size() > 0) {
            DevLog.info(TAG, "Num of Trending Articles : " + info.size());

            // Update the data adapter
            WikiaArticleAdapter adapter = (WikiaArticleAdapter) articlesList.getAdapter();
            adapter.setArticles(info);
            adapter.notifyDataSetChanged();

            // Show the list, hide the empty Notice text
            emptyNoticeText.setVisibility(View.GONE);
            articlesList.setVisibility(View.VISIBLE);
        } else {
            // Hide the list
            articlesList.setVisibility(View.GONE);

            // Show the empty Notice text
            emptyNoticeText.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Fills the community block from the fetched info. A null info hides the whole block,
	 * including its link.
	 */
	private void updateCommunitySection2(WikiaCommunityInfo info) {
	    DevLog.debug(TAG, "updateCommunitySection()");

	    if (!isAdded()) {
	        DevLog.error(TAG, "updateCommunitySection - !! Fragment not added. Aborting... !!");
	        return;
	    }

	    if (this.contentContainer == null) {
	        DevLog.error(TAG, "!! updateCommunitySection - Main View is null. Aborting... !!");
	        return;
	    }

	    LinearLayout communityLayout = (LinearLayout) this.contentContainer.findViewById(R.id.lyt_community);

	    // Hide the loading spinner
	    DevLog.debug(TAG, "updateCommunitySection - Hiding the loader...");
	    View loadingSpinner = communityLayout.findViewById(R.id.pb_community);
	    loadingSpinner.setVisibility(View.GONE);

	    if (info == null) {
	        // Hide the whole section if community info is not available
	        DevLog.warn(TAG, "! updateCommunitySection - Community info is empty. Hiding this section... !");
	        communityLayout.setVisibility(View.GONE);
	    } else {
            DevLog.debug(TAG, "updateCommunitySection - Community info is available...");

	        TextView statText = (TextView) communityLayout.findViewById(R.id.tv_pages);
	        // Each statistic is its label followed by formatCount's suffix, for example a page
	        // count of 1200 gives the label followed by " (999+)".
	        statText.setText(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_PAGES) + formatCount(info.getPageCount()));

	        statText = (TextView) communityLayout.findViewById(R.id.tv_photos);
	        statText.setText(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_PHOTOS) + formatCount(info.getPhotoCount()));

            statText = (TextView) communityLayout.findViewById(R.id.tv_videos);
            statText.setText(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_VIDEOS) + formatCount(info.getVideoCount()));

            statText = (TextView) communityLayout.findViewById(R.id.tv_contributors);
            statText.setText(getResources().getString(com.draratro.beamly.R.string.IDMR_TEXT_CONTRIBUTORS) + formatCount(info.getContributorCount()));

            DevLog.debug(TAG, "updateCommunitySection - Displaying Community stats...");
            communityLayout.findViewById(R.id.lyt_community_stats).setVisibility(View.VISIBLE);

            // Set the community info text; hide it if unavailable
            TextView communityInfoText = (TextView) communityLayout.findViewById(R.id.tv_community_info);
            // The info text is shown only when it is non-empty. Otherwise just the statistics and
            // the link appear.
            if (!TextUtils.isEmpty(info.getInfoText())) {
                // Display Community info
                communityInfoText.setText(info.getInfoText());

                DevLog.debug(TAG, "updateCommunitySection - Displaying Community Info...");
                communityInfoText.setVisibility(View.VISIBLE);
            } else {
                // Hide Community info
                DevLog.warn(TAG, "! updateCommunitySection - Community info unavailable. Hiding Community Info... !");
                communityInfoText.setVisibility(View.GONE);

            }

            // Show the community link
            communityLayout.findViewById(R.id.tv_community_deeplink).setVisibility(View.VISIBLE);

            DevLog.debug(TAG, "updateCommunitySection - Displaying Community Section...");
            // Show the Community section
            communityLayout.setVisibility(View.VISIBLE);
	    }
	}

    /**
     * Null or empty URLs are logged and ignored, and nothing is tracked for them. Otherwise the
     * URL gets a default scheme if it has none, is opened through BrowserUtil with a Referer
     * header, and is logged as an opened link.
     */
    private void launchLink2(String url) {
        DevLog.debug(TAG, "launchLink() - " + url);

        if (TextUtils.isEmpty(url)) {
            DevLog.error(TAG, "!! launchLink - Invalid/Empty url !!");
            return;
        }

        String urlScheme = Uri.parse(url).getScheme();
        String defaultScheme = "http://";
        if (TextUtils.isEmpty(urlScheme)) {
            url = defaultScheme + url;
        }

        DevLog.debug(TAG, "launchLink() - final Url = " + url);

        // Pass a 'Referer' header to the browser
        final Bundle headers = new Bundle();
        // The header bundle goes under Browser.EXTRA_HEADERS in the extras, which is the key the
        // browser reads extra request headers from.
        headers.putString("Referer", "http://info.portal.example/en_ww/");

        final Bundle extras = new Bundle();
        extras.putBundle(Browser.EXTRA_HEADERS, headers);

        BrowserUtil.openUrl(getActivity(), url, extras);

        // Opening is attempted before this check, but the link is logged only while an activity is
        // attached.
        Activity activity = getActivity();
        if (activity != null) {
            TvSideView tvSideView = (TvSideView) activity.getApplicationContext();
            tvSideView.getActionLogger().logWikiaLinkOpened(url);
        }
    }

	/**
	 * Caps the shown number at 999 with a plus sign. For example 42 gives " (42)", 999 gives "
	 * (999)", and 1000 or more gives " (999+)". The default locale decides how the digits are
	 * formatted.
	 */
	private String formatCount(long count) {
	    String format = null;
	    if (count > 999) {
	        format = " (%d+)";
	        return String.format(Locale.getDefault(), format, 999);
	    }

	    format = " (%d)";
	    return String.format(Locale.getDefault(), format, count);
	}

	/**
	 * Fetches the synopsis for the content URL passed as its first parameter. A WikiaException or
	 * IOException is logged and turns into a null result, which the synopsis section shows as "no
	 * information".
	 */
	private class SynopsisTask extends AsyncTask<String, Void, String> {

        private final SynopsisClient synopsisClient = new SynopsisClient();

        public SynopsisTask() {
        }

        @Override
        protected String doInBackground(final String... id) {
            return querySynopsis(id);
        }

        @Override
        protected void onPostExecute(final String result) {
            deliverSynopsis(result);
        }

        protected String querySynopsis(final String... id) {
            DevLog.info(TAG, "Querying Wikia for synopsis...");
            try {
                String synopsis = this.synopsisClient.getSynopsis(id[0]);
                return synopsis;
            } catch (final WikiaException e) {
                DevLog.logException(TAG, e);
            } catch (IOException e) {
                DevLog.logException(TAG, e);
            }

            return null;
        }

        protected void deliverSynopsis(final String result) {
        	updateSynopsisSection2(result);
        }

        @Override
        protected void onCancelled() {
            DevLog.warn(TAG, "! Synopsis query canceled !");

            // The client is told to stop first. The section is then updated with null so that its
            // spinner does not stay up after the cancel.
            if (this.synopsisClient != null) {
                this.synopsisClient.cancel();
            }

            // Update UI
            updateSynopsisSection2(null);

            super.onCancelled();
        }

    }

    /**
     * Fetches community info for the wiki id passed as its first parameter. Failures are logged
     * and give null, which hides the community section.
     */
    private class CommunityTask extends AsyncTask<Integer, Void, WikiaCommunityInfo> {

        private final CommunityInfoClient communityClient = new CommunityInfoClient();

        public CommunityTask() {
        }

        @Override
        protected WikiaCommunityInfo doInBackground(final Integer... id) {
            return queryCommunityInfo(id);
        }

        @Override
        protected void onPostExecute(final WikiaCommunityInfo result) {
            deliverCommunityInfo(result);
        }

        protected WikiaCommunityInfo queryCommunityInfo(Integer... id) {
            DevLog.info(TAG, "Querying Wikia for community info...");

            try {
                return this.communityClient.getCommunityInfo(id[0]);
            } catch (WikiaException e) {
                DevLog.logException(TAG, e);
            } catch (IOException e) {
                DevLog.logException(TAG, e);
            }

            return null;
        }

        protected void deliverCommunityInfo(final WikiaCommunityInfo result) {
        	// The info is stored before the UI update so that the community link, once it is
        	// shown, opens this community's deep link.
        	communityInfo = result;
        	updateCommunitySection2(result);
        }

        @Override
        protected void onCancelled() {
            DevLog.warn(TAG, "! Community info query canceled !");

            if (this.communityClient != null) {
                this.communityClient.cancel();
            }

            // Update UI
            communityInfo = null;
            updateCommunitySection2(null);

            super.onCancelled();
        }
    }

    /**
     * Fetches popular articles using id[0] as the base URL and id[1] as the limit string. Failures
     * are logged and give null, which shows the empty notice.
     */
    private class PopularTask extends AsyncTask<String, Void, ArrayList<WikiaArticleInfo>> {

        private final PopularArticlesClient popularClient = new PopularArticlesClient();

        public PopularTask() {
        }

        @Override
        protected ArrayList<WikiaArticleInfo> doInBackground(final String... id) {
            return queryPopularArticles(id);
        }

        @Override
        protected void onPostExecute(final ArrayList<WikiaArticleInfo> result) {
            deliverPopularArticles(result);
        }

        protected ArrayList<WikiaArticleInfo> queryPopularArticles(String... id) {
            DevLog.info(TAG, "Querying Wikia for popular articles...");
            try {
                ArrayList<WikiaArticleInfo> retVal = this.popularClient.getPopularArticles(id[0], id[1]);
                return retVal;
            } catch (final WikiaException e) {
                DevLog.logException(TAG, e);
            } catch (IOException e) {
                DevLog.logException(TAG, e);
            }

            return null;
        }

        protected void deliverPopularArticles(final ArrayList<WikiaArticleInfo> result) {
            // The list is kept in the fragment so that a rebuilt view can hand it to its new
            // adapter in onCreateView.
            popularArticles = result;
            updatePopularArticlesSection2(result);
        }

        @Override
        protected void onCancelled() {
            DevLog.warn(TAG, "! Popular articles query canceled !");

            if (this.popularClient != null) {
                this.popularClient.cancel();
            }

            // Update UI
            popularArticles = null;
            updatePopularArticlesSection2(null);

            super.onCancelled();
        }
    }

    /**
     * Fetches trending articles with the same parameters as PopularTask: id[0] is the base URL and
     * id[1] is the limit string. Failures are logged and give null, which shows the trending empty
     * notice.
     */
    private class TrendingTask extends AsyncTask<String, Void, ArrayList<WikiaArticleInfo>> {

        private final TrendingArticlesClient trendingClient = new TrendingArticlesClient();

        public TrendingTask() {
        }

        @Override
        protected ArrayList<WikiaArticleInfo> doInBackground(final String... id) {
            return queryTrendingArticles(id);
        }

        @Override
        protected void onPostExecute(final ArrayList<WikiaArticleInfo> result) {
            deliverTrendingArticles(result);
        }

        protected ArrayList<WikiaArticleInfo> queryTrendingArticles(String... id) {
            DevLog.info(TAG, "Querying Wikia for trending articles...");
            try {
                ArrayList<WikiaArticleInfo> retVal = this.trendingClient.getTrendingArticles(id[0], id[1]);
                return retVal;
            } catch (final WikiaException e) {
                DevLog.logException(TAG, e);
            } catch (IOException e) {
                DevLog.logException(TAG, e);
            }

            return null;
        }

        protected void deliverTrendingArticles(final ArrayList<WikiaArticleInfo> result) {
            // The list is kept in the fragment for the same reason as the popular list: a rebuilt
            // view reuses it.
            trendingArticles = result;
            updateTrendingArticlesSection2(result);
        }

        @Override
        protected void onCancelled() {
            DevLog.warn(TAG, "! Trending articles query canceled !");

            if (this.trendingClient != null) {
                this.trendingClient.cancel();
            }

            // Update UI
            trendingArticles = null;
            updateTrendingArticlesSection2(null);

            super.onCancelled();
        }
    }
}
