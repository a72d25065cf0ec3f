package app.epg2;

import app.epg.paint.SlotCandidate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of the program slots (blocks of channels by hours, see SlotFinder) that the grid has
 * requested, keyed by the slot's hashCode, which is also the key its program items carry. A slot
 * is requested once; it is forgotten when its fetch fails, when the loads are cancelled, or when it
 * expires after leaving the viewport, so it is fetched again when it comes back into view.
 */
final class GridCalculator {

    /**
     * How many slots are kept loaded before the ones outside the viewport expire. Phones keep
     * fewer.
     */
    private static final int MAX_SLOTS_PHONE = 24;

    private static final int MAX_SLOTS_TABLET = 48;

    private final Map<Integer, SlotCandidate> requested = new LinkedHashMap<>();

    private boolean phoneScreen = false;

    synchronized void setPhoneScreen(final boolean phoneScreen) {
        this.phoneScreen = phoneScreen;
    }

    synchronized void clear() {
        requested.clear();
    }

    /**
     * Adds to out each candidate not requested yet, in the candidates' order, and records it as
     * requested.
     */
    synchronized void filterNewRequests(final List<SlotCandidate> candidates, final List<SlotCandidate> out) {
        for (SlotCandidate candidate : candidates) {
            final int key = candidate.hashCode();
            if (requested.containsKey(key)) {
                continue;
            }
            requested.put(key, candidate);
            out.add(candidate);
        }
    }

    synchronized boolean isRequested(final int key) {
        return requested.containsKey(key);
    }

    synchronized void cancelRequest(final int key) {
        requested.remove(key);
    }

    /**
     * Once more slots are kept than the limit, moves every kept slot that is not among the current
     * viewport's candidates to out and forgets it; the caller drops its programs.
     */
    synchronized void collectExpired(final List<SlotCandidate> candidates, final List<SlotCandidate> out) {
        final int limit = phoneScreen ? MAX_SLOTS_PHONE : MAX_SLOTS_TABLET;
        if (requested.size() <= limit) {
            return;
        }
        final Iterator<Map.Entry<Integer, SlotCandidate>> it = requested.entrySet().iterator();
        while (it.hasNext()) {
            final SlotCandidate slot = it.next().getValue();
            if (candidates != null && candidates.contains(slot)) {
                continue;
            }
            out.add(slot);
            it.remove();
        }
    }
}
