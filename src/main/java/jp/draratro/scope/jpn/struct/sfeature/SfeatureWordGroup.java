/*
 * A list of Long group IDs capped at SCOPE_SFEATURE_WORD_GROUP_MAX entries. Each add and addAll
 * overload checks the size first and only then delegates to ArrayList, throwing
 * ScopeDicAPIException with code -1 rather than growing past the cap. @SneakyThrows lets that
 * exception escape methods that declare no throws clause.
 */
package jp.draratro.scope.jpn.struct.sfeature;

import java.util.ArrayList;
import java.util.Collection;

import jp.draratro.scope.jpn.exception.ScopeDicAPIException;
import lombok.SneakyThrows;

/**
 * 組み込み特徴語群IDの集合を示す構造体
 *
 */
public final class SfeatureWordGroup extends ArrayList<Long> {
    private static final long serialVersionUID = 1L;
    /** 集合サイズの上限値 */
    public static final int SCOPE_SFEATURE_WORD_GROUP_MAX = 16;

    /**
     * 上限値に制限がかかったArrayList<Long>.add(Long)
     *
     * @param e 追加対象
     * @return 処理結果（ArrayList<Long>.add(Long)準拠）
     */
    @SneakyThrows
    public boolean add(long e) {
        // A list of size 15 accepts the call and grows to 16, while at size 16 the call throws.
        if (size() >= SCOPE_SFEATURE_WORD_GROUP_MAX) {
            throw new ScopeDicAPIException(-1, String.format("could not add ID more than %d.", SCOPE_SFEATURE_WORD_GROUP_MAX));
        }

        // super.add boxes the long and calls ArrayList directly, bypassing the overridden
        // add(Long), so the test above is the only check that runs.
        return super.add(e);
    }

    @Override
    public boolean add(Long e) {
        // For a single element, checkCapacity's size()+1 > 16 test is equivalent to the size() >=
        // 16 test used in the primitive overloads.
        checkCapacity(1);
        return super.add(e);
    }

    @Override
    public void add(int index, Long element) {
        checkCapacity(1);
        super.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends Long> c) {
        // The whole batch is checked before any insertion, so an overflowing batch fails entirely:
        // at size 14, adding 3 gives 17 > 16 and nothing is inserted. A null collection fails here
        // on c.size().
        checkCapacity(c.size());
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Long> c) {
        checkCapacity(c.size());
        return super.addAll(index, c);
    }

    @SneakyThrows
    private void checkCapacity(int adding) {
        // Reaching the cap exactly is allowed: size 10 plus 6 gives 16 and passes.
        if (size() + adding > SCOPE_SFEATURE_WORD_GROUP_MAX) {
            throw new ScopeDicAPIException(-1, String.format("could not add ID more than %d.", SCOPE_SFEATURE_WORD_GROUP_MAX));
        }
    }

    /**
     * 上限値に制限がかかったArrayList<Long>.add(int, Long)
     *
     * @param index 追加対象のindex
     * @param element 追加対象
     */
    @SneakyThrows
    public void add(int index, long element) {
        // This capacity test runs before ArrayList checks the index, so a full list reports the
        // cap even when the index is also out of range.
        if (size() >= SCOPE_SFEATURE_WORD_GROUP_MAX) {
            throw new ScopeDicAPIException(-1, String.format("could not add ID more than %d.", SCOPE_SFEATURE_WORD_GROUP_MAX));
        }

        super.add(index, element);
    }
}
