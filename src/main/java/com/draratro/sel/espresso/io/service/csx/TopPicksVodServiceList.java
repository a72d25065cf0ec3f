/*
 * Holds the VOD service list in memory as a lazily created singleton and loads it through
 * TopPicksVodServiceListCache with the application Context saved by updateDeviceList.
 * getServiceList triggers a load only while nothing is held, and getServiceById scans the list it
 * returns. Until updateDeviceList has run, the load gets a null context and yields null.
 */
package com.draratro.sel.espresso.io.service.csx;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.csx.meta.ResultArray;
import com.draratro.csx.meta.entity.service.response.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VODサービス一覧のキャッシュをメモリ上に保持するシングルトン
 */
    public class TopPicksVodServiceList {
        /**
         * The holder class is initialized on the first getInstance call, which creates the single
         * instance once under the JVM's class-initialization lock.
         */
        public static class LazyHolder {
            public final static TopPicksVodServiceList sINSTANCE = new TopPicksVodServiceList();

            private LazyHolder() {
            }
        }
        private final String TAG = TopPicksVodServiceList.class.getSimpleName();


        /**
         * Application Context, set once by updateDeviceList and never replaced.
         */
        private Context mContext;

        private ResultArray<Service> mMemCachedService;


        /**
         * Starts true so the first applyUpdate reads the cache. It stays true until a read returns
         * a list, so applyUpdate reads at most once successfully.
         */
        private boolean mDataSetChanged = true;

        private TopPicksVodServiceList() {
        }

        public static TopPicksVodServiceList getInstance() {
            return LazyHolder.sINSTANCE;
        }

        /**
         * Builds a bracketed, comma-separated string of the non-empty service IDs in list order;
         * for example, IDs "a", "" and "b" give "[a, b]".
         */
        static public String printServiceIdList(List<Service> list){
            List<String> str = new ArrayList<String>();
            for(Service c : list){
                if(TextUtils.isEmpty(c.id)) {
                    continue;
                }
                str.add(c.id);
            }

            return Arrays.toString(str.toArray());
        }

        /**
         * 最新のCacheを読み出す。
         */
        public void applyUpdate() {
            if (mDataSetChanged) {
                mMemCachedService = getCachedServiceList();
                // Cleared only after a non-null list is read; a null result keeps the flag true,
                // so the next call tries again.
                mDataSetChanged = mMemCachedService == null;
            }
        }

        /**
         * キャッシュ情報を返す。
         *
         * @return キャッシュ情報。無ければnull
         */
        public ResultArray<Service> getCachedServiceList() {
                ResultArray<Service> list = TopPicksVodServiceListCache.loadCache(mContext);
                if (list == null) {
                    return null;
                }

            printServiceIdList(list.items);
            return list;
        }

        /**
         * Service配列から引数のIDのServiceを取得する。
         *
         * @param serviceId ServiceのID
         *  @return カレントのService配列からIDに一致するServiceを返す。無ければnull;
         */
        public Service getServiceById(String serviceId) {
            Service service = null;
            ResultArray<Service> list = getServiceList();
            if(list != null && list.items != null) {
                for (Service s : list.items) {
                    // serviceId must not be null, because equals is called on it; the first match
                    // in list order wins.
                    if(serviceId.equals(s.id)) {
                        service = s;
                        break;
                    }
                }
            }
            return service;
        }



        /**
         * 最新のCacheを読み出す。
         */
        public ResultArray<Service> getServiceList() {
            // Returns null while the cache is absent or no context has been set.
            if (mMemCachedService == null) {
                applyUpdate();
            }
            return mMemCachedService;
        }




        /**
         * Application Contextを保持する
         * @param context
         */
        public void updateDeviceList(Context context) {
            // Only the first Context is kept and later calls are ignored; the stored Context is
            // application-scoped, whichever component passed it in.
            if(mContext == null){
                mContext = context.getApplicationContext();
            }
        }

}
