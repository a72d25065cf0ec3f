package scroll;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener an adapter attaches to its RecyclerView. Rebuilding a grid turns the adapter's
 * image binding off, so the new tiles are laid out before their images load; once the user has
 * scrolled the list and it comes to rest, binding is turned back on and the tiles are bound again.
 */
public class ScrollAttachListener extends RecyclerView.OnScrollListener {

    /** An adapter whose tiles bind their images only while binding is on. */
    public interface BindSwitch {
        boolean isBindEnabled();

        void setBindEnabled(boolean enabled);
    }

    public void attach(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getAdapter() instanceof BindSwitch)) {
            return;
        }
        BindSwitch adapter = (BindSwitch) recyclerView.getAdapter();
        if (!adapter.isBindEnabled()) {
            adapter.setBindEnabled(true);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
