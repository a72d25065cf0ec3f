/*
 * Base fragment that republishes each lifecycle callback as a FragmentEvent on a BehaviorSubject,
 * so RxJava subscriptions can be tied to the fragment through the LifecycleProvider methods.
 * Creation-side callbacks emit after calling super and teardown-side callbacks emit before it, so
 * observers see each event while the fragment is still in the matching state. It also owns a
 * Handler and an image loader that exist only from onCreate to onDestroy, and a viewDestroyed flag
 * that is false only between onCreateView and onDestroyView. Overrides must call super (they are
 * CallSuper), or the events and flag stop updating.
 */
package com.draratro.tvsideview.functions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.image.ImageLoader;
import app.image.PicassoCacheHolder;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.functions.detail.IDetailFragment;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * This Fragment inherit from AndroidX Fragment but with lifecycle callback with state management
 * So observers of this fragment will received callback and be able to
 * react when different lifecycle state even fired
 */
public abstract class LifecycleFragment extends Fragment implements IDetailFragment, LifecycleProvider<FragmentEvent> {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a late subscriber
     * still learns the current stage.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    public Handler handler;
    public ImageLoader component;

    /**
     * Starts true, so checks made before the first onCreateView treat the view as absent.
     */
    public boolean viewDestroyed = true;

    /**
     * Inflates with a null parent, so the root's layout params are dropped and the returned
     * list_container stays a child of a detached layout. getContext must be non-null, so this can
     * only be called while the fragment is attached.
     */
    @SuppressLint("InflateParams")
    public ViewGroup inflateContainer() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.search_result_fr_lt, null);
        return layout.findViewById(R.id.list_container);
    }

    /**
     * Returns null before onCreate and after onDestroy; callers can check isHandlerNull first.
     */
    public Handler getHandler() {
        return handler;
    }

    public ImageLoader getComponent() {
        return component;
    }

    public boolean isHandlerNull() {
        return handler == null;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    /**
     * bindFragment ends the subscription at the event opposite to the latest one; for example,
     * subscribing after START completes the subscription at STOP.
     */
    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    @Override
    @CheckResult
    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @CheckResult
    @NonNull
    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    /**
     * Only this Activity overload emits ATTACH; the Context overload is not overridden here.
     */
    @Override
    @CallSuper
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        // The Handler is bound to the thread running onCreate, which is the main thread for
        // fragments.
        handler = new Handler();
        component = PicassoCacheHolder.getInstance(getActivity());
    }

    @Override
    @CallSuper
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        viewDestroyed = false;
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
        // Emitted before super, so bindings that end at PAUSE complete while the fragment is still
        // resumed.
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
        // Released here, so a post through getHandler after onDestroy throws a
        // NullPointerException.
        handler = null;
        component = null;
        super.onDestroy();
    }

    @Override
    @CallSuper
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    /**
     * Empty hook for a page becoming visible; it does nothing unless overridden.
     */
    public void onBecomeVisible() {
    }

    @Override
    public DetailGroupType getDetailGroupType() {
        return DetailGroupType.Contents;
    }
}
