/*
 * Holds one configured search service: its URI, the authority parsed from it, its action type,
 * display texts and flags. Only enabled, position and rank can change after construction.
 */
package app.search;

import android.net.Uri;

import com.draratro.tvsideview.common.search.CssActionType;

public class SearchEntry {
    public static final int NO_POSITION = -1;
    public static final int NO_VALUE = -1;
    public final String authority;
    public boolean enabled;
    public final String label;
    /**
     * The constructor does not set this, so it stays 0 rather than NO_POSITION until setPosition
     * is called.
     */
    public int position;
    public final boolean playable;
    public int rank;
    public final String subtitle;
    public final CssActionType type;
    public final String uri;

    public SearchEntry(String uri, CssActionType type, boolean enabled, String label, String subtitle, boolean playable, int rank) {
        this.uri = uri;
        this.authority = Uri.parse(uri).getAuthority();
        this.type = type;
        this.enabled = enabled;
        this.label = label;
        this.subtitle = subtitle;
        this.playable = playable;
        this.rank = rank;
    }

    public CssActionType getType() {
        return this.type;
    }

    public int getPosition() {
        return this.position;
    }

    public int getRank() {
        return this.rank;
    }

    public String getAuthority2() {
        return this.authority;
    }

    public String getUri() {
        return this.uri;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isPlayable() {
        return this.playable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
