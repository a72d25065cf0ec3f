/*
 * Republishes each lifecycle callback of a fragment as a FragmentEvent on a BehaviorSubject, so
 * RxLifecycle transformers from bindToLifecycle or bindUntilEvent can end subscriptions at the
 * matching event. Events that open a phase are emitted after the super call, and events that close
 * a phase are emitted before it. It also owns a Handler and a DetailHelper that exist only between
 * onCreate and onDestroy, and a viewDestroyed flag that subclasses check before touching views.
 * onCreateView emits its event but returns null, leaving the layout to subclasses.
 */
package com.draratro.tvsideview.functions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.tvsideview.functions.detail.IDetailFragment;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.detail.DetailHelper;
import com.draratro.tvsideview.util.detail.DetailHelperFactory;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * {@link IDetailFragment}を実装するクラスを作るためのBaseクラスです。
 * {@link DetailGroupType#Contents}を表す詳細でのみ利用してください。
 * {@link DetailGroupType}が変わる場合は実装してください。
 */
public abstract class BaseForAllDetailsFragment extends Fragment implements IDetailFragment, LifecycleProvider<FragmentEvent> {

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a stream bound
     * mid-lifecycle still learns the current phase.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private Handler handler;
    private DetailHelper detailHelper;

    /**
     * Starts true because no view exists before onCreateView; it is false only between
     * onCreateView and onDestroyView.
     */
    private boolean viewDestroyed = true;

    /**
     * 現在のライフサイクルイベントを放出するオブザーバブルを返します。
     *
     * @return ライフサイクルイベントを放出するオブザーバブル
     */
    @Override
    @CheckResult
    @NonNull
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    /**
     * 特定のライフサイクルイベントがFragmnetで生じるとまでSequenceに結合します。
     *
     * @param event 結合するライフサイクルイベント。
     * @return ソースを変換するTransformer
     */
    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * 単一のFragmentライフサイクルを結合します。
     *
     * @return ソースを変換するTransformer
     */
    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // bindFragment picks the closing event from the last emitted one, e.g. a stream bound
        // after RESUME completes at PAUSE, and one bound after CREATE_VIEW completes at
        // DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    /**
     * True before onCreate and again after onDestroy, when the Handler field is null.
     */
    public boolean isHandlerReleased() {
        return handler == null;
    }

    protected DetailHelper getDetailHelper() {
        return detailHelper;
    }

    protected Handler getHandler() {
        return handler;
    }

    @Override
    public DetailGroupType getDetailGroupType() {
        return DetailGroupType.Contents;
    }

    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    @CallSuper
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);

        viewDestroyed = false;

        // Null means no view; subclasses such as DetailViewPagerBaseFragment inflate and return
        // their own root view.
        return null;
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    @CallSuper
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);

        viewDestroyed = true;

        super.onDestroyView();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);

        // Dropping both references after DESTROY is emitted means getHandler and getDetailHelper
        // return null from here on, so callers can test isHandlerReleased before posting.
        handler = null;
        detailHelper = null;

        super.onDestroy();
    }

    @Override
    @CallSuper
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);

        // The Handler binds to the looper of the thread running onCreate, the main thread, so
        // posted tasks run on the UI thread.
        handler = new Handler();
        detailHelper = DetailHelperFactory.create(getActivity());
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void onDetailReady() {
        // do nothing
    }

    /**
     * Inflated with a null parent, so the XML root's layout params are not applied; the method
     * returns the inner details_container_view, not the inflated root.
     */
    @SuppressLint("InflateParams")
    protected ViewGroup inflateDetailContainer() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.details_container, null);
        return (ViewGroup) view.findViewById(R.id.details_container_view);
    }
}
