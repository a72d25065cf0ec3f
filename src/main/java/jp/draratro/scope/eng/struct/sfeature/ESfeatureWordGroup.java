/*
 * Keeps a list of Long IDs capped at 16 entries. Every add and addAll overload checks the cap
 * before touching the list, so a rejected call leaves the list unchanged. The failure is an
 * EScopeDicAPIException with code -1, raised through sneakyThrow even though no signature declares
 * it.
 */
package jp.draratro.scope.eng.struct.sfeature;

import java.util.ArrayList;
import java.util.Collection;

import jp.draratro.scope.eng.exception.EScopeDicAPIException;

public final class ESfeatureWordGroup extends ArrayList<Long> {


    /**
     * Size cap checked by every add below. Once 16 IDs are held, the next add throws.
     */
    public static final int SCOPE_SFEATURE_WORD_GROUP_MAX = 16;

    private static final long serialVersionUID = 1;





    /**
     * This primitive overload is chosen for long arguments; super.add boxes the value and goes
     * straight to ArrayList's add, so it does not pass through the boxed override below.
     */
    public boolean add(long id) {
        if (size() >= SCOPE_SFEATURE_WORD_GROUP_MAX) {
            // Here T is inferred as RuntimeException, so the checked exception escapes without a
            // throws clause; the outer throw is never reached and only lets the compiler treat the
            // line as ending the method.
            throw sneakyThrow(new EScopeDicAPIException(-1, String.format("could not add ID more than %d.", SCOPE_SFEATURE_WORD_GROUP_MAX)));
        }
        return super.add(id);
    }

    /**
     * Uses the same size() >= 16 test as add(long), so inserting at an index is refused once the
     * list is full, whatever the index.
     */
    public void add(int index, long id) {
        if (size() >= SCOPE_SFEATURE_WORD_GROUP_MAX) {
            throw sneakyThrow(new EScopeDicAPIException(-1, String.format("could not add ID more than %d.", SCOPE_SFEATURE_WORD_GROUP_MAX)));
        }
        super.add(index, id);
    }

    @Override
    public boolean add(Long id) {
        // checkCapacity(1) gives the same cutoff as the primitive overloads: with 16 held, 16 + 1
        // > 16 throws.
        checkCapacity(1);
        return super.add(id);
    }

    @Override
    public void add(int index, Long id) {
        checkCapacity(1);
        super.add(index, id);
    }

    @Override
    public boolean addAll(Collection<? extends Long> c) {
        // The whole batch is checked up front: with 14 IDs held, adding 3 gives 17 > 16 and throws
        // before any element is added, so no partial add happens. A null collection fails here on
        // c.size().
        checkCapacity(c.size());
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Long> c) {
        checkCapacity(c.size());
        return super.addAll(index, c);
    }

    /**
     * Throws only when the list would go past the cap after adding, so reaching exactly 16 is
     * allowed.
     */
    private void checkCapacity(int adding) {
        if (size() + adding > SCOPE_SFEATURE_WORD_GROUP_MAX) {
            throw sneakyThrow(new EScopeDicAPIException(-1, String.format("could not add ID more than %d.", SCOPE_SFEATURE_WORD_GROUP_MAX)));
        }
    }

    // Throws the given exception without declaring it in the method signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }



}
