/*
 * Builds the ordered list of category tabs for the transfer list and keeps one page fragment per
 * slot across rebuilds. Each loadPage method creates its fragment when its slot is empty, attaches
 * the shared selection listener and, for every slot but pageC, keeps the fragment only if
 * RecordingFacade.isWatched accepts its category id. buildTabs walks the slots in a fixed order,
 * reuses cached fragments after checking their support again, and wraps each kept fragment in a
 * PageItem whose index is the category id and whose title comes from GenreTabs. hasTabsChanged
 * compares two such lists by those indices, so the caller can skip rebuilding the pager when
 * nothing changed.
 */
package com.draratro.tvsideview.functions.telvalin;

import android.content.Context;

import com.draratro.tvsideview.TvSideView;

import app.recording.core.RecordingFacade;
import app.recording.query.GenreTabs;
import app.pager.PageItem;
import detail.pager.TabEntry;
import app.telvalin.TelvaLinTypeEight;
import app.telvalin.TelvaLinTypeEleven;
import app.telvalin.TelvaLinTypeFive;
import app.telvalin.TelvaLinTypeFour;
import app.telvalin.TelvaLinTypeMaxValue;
import app.telvalin.TelvaLinTypeNine;
import app.telvalin.TelvaLinTypeOne;
import app.telvalin.TelvaLinTypeSeven;
import app.telvalin.TelvaLinTypeSix;
import app.telvalin.TelvaLinTypeTen;
import app.telvalin.TelvaLinTypeThirteen;
import app.telvalin.TelvaLinTypeThree;
import app.telvalin.TelvaLinTypeTwelve;
import app.telvalin.TelvaLinTypeTwo;
import app.telvalin.TelvaLinTypeZero;

import java.util.ArrayList;
import java.util.List;

/**
 * The page fields act as a cache, so while a category stays supported the same fragment instance
 * is returned to the pager on every buildTabs call.
 */
public class TransferTabLoader {
    public static final String TAG = "h";
    /**
     * Used for GenreTabs labels; its application context must be a TvSideView, which supplies the
     * facade.
     */
    public final Context context;
    /**
     * Attached to each page that a loadPage method keeps; rejected pages never get it.
     */
    public final RecordedTitleListFragment.SelectionListener listener;
    /**
     * Its isWatched result decides which category pages are kept.
     */
    public final RecordingFacade appServices;
    /**
     * One cached page per slot; null means never created, or dropped after its category failed
     * isPageSupported, in which case the next load builds a new instance. Field letters do not
     * follow the TelvaLinType numbers, e.g. pageD holds TelvaLinTypeOne and pageI holds
     * TelvaLinTypeSix.
     */
    public RecordedTitleListFragment pageC;
    public RecordedTitleListFragment pageI;
    public RecordedTitleListFragment pageD;
    public RecordedTitleListFragment pageN;
    public RecordedTitleListFragment pageE;
    public RecordedTitleListFragment pageL;
    public RecordedTitleListFragment pageM;
    public RecordedTitleListFragment pageF;
    public RecordedTitleListFragment pageG;
    public RecordedTitleListFragment pageJ;
    public RecordedTitleListFragment pageH;
    public RecordedTitleListFragment pageK;
    public RecordedTitleListFragment pageO;
    public RecordedTitleListFragment pageP;
    public RecordedTitleListFragment pageQ;

    public TransferTabLoader(Context context, RecordedTitleListFragment.SelectionListener listener) {
        this.context = context;
        this.listener = listener;
        // Throws ClassCastException if the application context is not a TvSideView.
        this.appServices = ((TvSideView) context.getApplicationContext()).getRecordingFacade();
    }

    /**
     * Unlike every other loader, this one checks no category support, so it never returns null and
     * pageC always gets the listener.
     */
    public RecordedTitleListFragment loadPageC() {
        if (this.pageC != null) return this.pageC;
        this.pageC = new TelvaLinTypeZero();
        this.pageC.setSelectionListener(this.listener);
        return this.pageC;
    }

    /**
     * A cached page is returned as it is. Otherwise a new TelvaLinTypeSix is built and its
     * category id checked; if unsupported, the field is reset and null returned, and the discarded
     * instance never gets the listener.
     */
    public RecordedTitleListFragment loadPageI() {
        if (this.pageI != null) return this.pageI;
        this.pageI = new TelvaLinTypeSix();
        if (this.isPageSupported(this.pageI.getCategoryId())) {
            this.pageI.setSelectionListener(this.listener);
        } else {
            this.pageI = null;
        }
        return this.pageI;
    }

    /**
     * Same create-check-discard pattern for TelvaLinTypeSeven; a null result means a later call
     * builds and checks a fresh instance.
     */
    public RecordedTitleListFragment loadPageJ() {
        if (this.pageJ != null) return this.pageJ;
        this.pageJ = new TelvaLinTypeSeven();
        if (this.isPageSupported(this.pageJ.getCategoryId())) {
            this.pageJ.setSelectionListener(this.listener);
        } else {
            this.pageJ = null;
        }
        return this.pageJ;
    }

    /**
     * For TelvaLinTypeEight; once cached, the support check is not repeated here, only in
     * buildTabs.
     */
    public RecordedTitleListFragment loadPageK() {
        if (this.pageK != null) return this.pageK;
        this.pageK = new TelvaLinTypeEight();
        if (this.isPageSupported(this.pageK.getCategoryId())) {
            this.pageK.setSelectionListener(this.listener);
        } else {
            this.pageK = null;
        }
        return this.pageK;
    }

    /**
     * For TelvaLinTypeNine; returns null while its category is not watched.
     */
    public RecordedTitleListFragment loadPageL() {
        if (this.pageL != null) return this.pageL;
        this.pageL = new TelvaLinTypeNine();
        if (this.isPageSupported(this.pageL.getCategoryId())) {
            this.pageL.setSelectionListener(this.listener);
        } else {
            this.pageL = null;
        }
        return this.pageL;
    }

    /**
     * For TelvaLinTypeFour, stored in pageG and placed in the list after the pageF slot.
     */
    public RecordedTitleListFragment loadPageG() {
        if (this.pageG != null) return this.pageG;
        this.pageG = new TelvaLinTypeFour();
        if (this.isPageSupported(this.pageG.getCategoryId())) {
            this.pageG.setSelectionListener(this.listener);
        } else {
            this.pageG = null;
        }
        return this.pageG;
    }

    /**
     * For TelvaLinTypeFive; a rejected instance is not kept, so nothing refers to it afterwards.
     */
    public RecordedTitleListFragment loadPageH() {
        if (this.pageH != null) return this.pageH;
        this.pageH = new TelvaLinTypeFive();
        if (this.isPageSupported(this.pageH.getCategoryId())) {
            this.pageH.setSelectionListener(this.listener);
        } else {
            this.pageH = null;
        }
        return this.pageH;
    }

    /**
     * For TelvaLinTypeEleven, stored in pageN.
     */
    public RecordedTitleListFragment loadPageN() {
        if (this.pageN != null) return this.pageN;
        this.pageN = new TelvaLinTypeEleven();
        if (this.isPageSupported(this.pageN.getCategoryId())) {
            this.pageN.setSelectionListener(this.listener);
        } else {
            this.pageN = null;
        }
        return this.pageN;
    }

    /**
     * For TelvaLinTypeThree, stored in pageF.
     */
    public RecordedTitleListFragment loadPageF() {
        if (this.pageF != null) return this.pageF;
        this.pageF = new TelvaLinTypeThree();
        if (this.isPageSupported(this.pageF.getCategoryId())) {
            this.pageF.setSelectionListener(this.listener);
        } else {
            this.pageF = null;
        }
        return this.pageF;
    }

    /**
     * For TelvaLinTypeOne, stored in pageD, which is the first slot after pageC in buildTabs.
     */
    public RecordedTitleListFragment loadPageD() {
        if (this.pageD != null) return this.pageD;
        this.pageD = new TelvaLinTypeOne();
        if (this.isPageSupported(this.pageD.getCategoryId())) {
            this.pageD.setSelectionListener(this.listener);
        } else {
            this.pageD = null;
        }
        return this.pageD;
    }

    /**
     * For TelvaLinTypeTwo, stored in pageE.
     */
    public RecordedTitleListFragment loadPageE() {
        if (this.pageE != null) return this.pageE;
        this.pageE = new TelvaLinTypeTwo();
        if (this.isPageSupported(this.pageE.getCategoryId())) {
            this.pageE.setSelectionListener(this.listener);
        } else {
            this.pageE = null;
        }
        return this.pageE;
    }

    /**
     * For TelvaLinTypeTen, stored in pageM.
     */
    public RecordedTitleListFragment loadPageM() {
        if (this.pageM != null) return this.pageM;
        this.pageM = new TelvaLinTypeTen();
        if (this.isPageSupported(this.pageM.getCategoryId())) {
            this.pageM.setSelectionListener(this.listener);
        } else {
            this.pageM = null;
        }
        return this.pageM;
    }

    /**
     * For TelvaLinTypeTwelve, stored in pageO.
     */
    public RecordedTitleListFragment loadPageO() {
        if (this.pageO != null) return this.pageO;
        this.pageO = new TelvaLinTypeTwelve();
        if (this.isPageSupported(this.pageO.getCategoryId())) {
            this.pageO.setSelectionListener(this.listener);
        } else {
            this.pageO = null;
        }
        return this.pageO;
    }

    /**
     * For TelvaLinTypeThirteen, stored in pageP.
     */
    public RecordedTitleListFragment loadPageP() {
        if (this.pageP != null) return this.pageP;
        this.pageP = new TelvaLinTypeThirteen();
        if (this.isPageSupported(this.pageP.getCategoryId())) {
            this.pageP.setSelectionListener(this.listener);
        } else {
            this.pageP = null;
        }
        return this.pageP;
    }

    /**
     * For TelvaLinTypeMaxValue, stored in pageQ, which is the last slot in buildTabs.
     */
    public RecordedTitleListFragment loadPageQ() {
        if (this.pageQ != null) return this.pageQ;
        this.pageQ = new TelvaLinTypeMaxValue();
        if (this.isPageSupported(this.pageQ.getCategoryId())) {
            this.pageQ.setSelectionListener(this.listener);
        } else {
            this.pageQ = null;
        }
        return this.pageQ;
    }

    // Existing pages whose category is no longer supported are dropped from the cache.
    public List<PageItem> buildTabs() {
        // Slot order is C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q by field letter, not by
        // TelvaLinType number. For example, if isWatched accepts only the categories of pageD and
        // pageG, the result is [C, D, G]. A new list is built on each call, so callers may keep
        // the previous one for comparison.
        int categoryId;
        boolean beginPage;
        ArrayList<PageItem> tabs = new ArrayList<PageItem>();
        // The pageC branch never checks support and loadPageC never returns null, so the list
        // always has at least this tab at position 0.
        if (this.pageC == null) {
            RecordedTitleListFragment fragment = this.loadPageC();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                // The label is recomputed from the category id on each call; the same id becomes
                // the PageItem index that hasTabsChanged compares.
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageC.getCategoryId();
            tabs.add(new PageItem(new TabEntry(this.pageC, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
        }
        // An empty slot goes through loadPageD, which does the creation and the support check; a
        // null result simply leaves this tab out.
        if (this.pageD == null) {
            RecordedTitleListFragment fragment = this.loadPageD();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageD.getCategoryId();
            // A cached page is checked again on each call; if its category is no longer watched
            // the slot is cleared and the tab left out, and if it becomes watched later a new
            // fragment is built instead of the old one.
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageD, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageD = null;
            }
        }
        // Same empty-slot and cached-slot handling as pageD; each missing earlier slot moves later
        // tabs down by one position.
        if (this.pageE == null) {
            RecordedTitleListFragment fragment = this.loadPageE();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageE.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageE, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageE = null;
            }
        }
        if (this.pageF == null) {
            RecordedTitleListFragment fragment = this.loadPageF();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageF.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageF, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageF = null;
            }
        }
        if (this.pageG == null) {
            RecordedTitleListFragment fragment = this.loadPageG();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageG.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageG, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageG = null;
            }
        }
        if (this.pageH == null) {
            RecordedTitleListFragment fragment = this.loadPageH();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageH.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageH, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageH = null;
            }
        }
        // pageI lands at position 6 only when slots C through H are all present; for example, with
        // E and F missing it is at position 4.
        if (this.pageI == null) {
            RecordedTitleListFragment fragment = this.loadPageI();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageI.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageI, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageI = null;
            }
        }
        if (this.pageJ == null) {
            RecordedTitleListFragment fragment = this.loadPageJ();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageJ.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageJ, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageJ = null;
            }
        }
        if (this.pageK == null) {
            RecordedTitleListFragment fragment = this.loadPageK();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageK.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageK, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageK = null;
            }
        }
        if (this.pageL == null) {
            RecordedTitleListFragment fragment = this.loadPageL();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageL.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageL, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageL = null;
            }
        }
        // Slots M to P repeat the same two branches; only the field and the fragment type change.
        if (this.pageM == null) {
            RecordedTitleListFragment fragment = this.loadPageM();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageM.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageM, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageM = null;
            }
        }
        if (this.pageN == null) {
            RecordedTitleListFragment fragment = this.loadPageN();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageN.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageN, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageN = null;
            }
        }
        if (this.pageO == null) {
            RecordedTitleListFragment fragment = this.loadPageO();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageO.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageO, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageO = null;
            }
        }
        if (this.pageP == null) {
            RecordedTitleListFragment fragment = this.loadPageP();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
        } else {
            categoryId = this.pageP.getCategoryId();
            beginPage = this.isPageSupported(categoryId);
            if (beginPage) {
                tabs.add(new PageItem(new TabEntry(this.pageP, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            } else {
                this.pageP = null;
            }
        }
        // The last slot returns from each of its paths, so the list is final once pageQ is
        // handled.
        if (this.pageQ == null) {
            RecordedTitleListFragment fragment = this.loadPageQ();
            if (fragment != null) {
                categoryId = fragment.getCategoryId();
                tabs.add(new PageItem(new TabEntry(fragment, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            }
            return tabs;
        }
        categoryId = this.pageQ.getCategoryId();
        beginPage = this.isPageSupported(categoryId);
        if (beginPage) {
            tabs.add(new PageItem(new TabEntry(this.pageQ, GenreTabs.getGenreLabel(this.context, categoryId)), categoryId));
            return tabs;
        }
        // The slot is cleared after the other tabs are collected, and an unsupported pageQ is
        // simply left out of the result.
        this.pageQ = null;
        return tabs;
    }

    public boolean hasTabsChanged(List<PageItem> oldTabs, List<PageItem> newTabs) {
        // Lists of different length count as changed without comparing indices.
        if (oldTabs.size() != newTabs.size()) {
            return true;
        }
        // Counts old tabs whose index also appears in the new list, ignoring order: old [0,3,7]
        // and new [7,0,3] give 3, so no change, while new [0,3,9] gives 2 and means changed.
        // Duplicate indices in the old list are each counted, so old [3,3,7] against new [3,7,9]
        // also gives 3 and reports no change. Two empty lists give 0 against 0, so no change.
        int matchCount = 0;
        for (PageItem oldTab : oldTabs) {
            for (PageItem newTab : newTabs) {
                if (oldTab.getIndex() != newTab.getIndex()) continue;
                ++matchCount;
                // The break counts each old tab at most once, even if several new tabs share its
                // index.
                break;
            }
        }
        newTabs.size();
        return matchCount != newTabs.size();
    }

    /**
     * Support is the facade's isWatched answer for the page's category id.
     */
    public final boolean isPageSupported(int tabId) {
        return this.appServices.isWatched(tabId);
    }
}
