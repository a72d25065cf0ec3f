/*
 * Supplies the client library with main-thread execution, UTF-8 Base64 encoding and a new id store
 * on each call.
 */
package mexi;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.draratro.mexi.orb.client.IndexedCollection;
import com.draratro.mexi.orb.client.OrbClientPolicy;

import java.io.UnsupportedEncodingException;

/**
 * Client policy that runs posted {@link Runnable}s on the main thread and
 * provides Base64 encoding locally.
 */
public class MexiAsyncClient extends OrbClientPolicy {

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable runnable) {
        // Posting to the main looper means runnables run later, one at a time, in posting order,
        // never on the caller's stack.
        handler.post(runnable);
    }

    @Override
    public String encodeBase64(String input) {
        try {
            // NO_WRAP keeps the result on one line, and a null input throws NullPointerException.
            return Base64.encodeToString(input.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    @Override
    public <E> IndexedCollection<E> createIdStore(Class<E> type) {
        return new MexiTypedStore<E>();
    }

}
