package pinentry;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The PIN dialog of the remote UI: a PIN typed and entered with the enter key is sent once. */
@RunWith(RobolectricTestRunner.class)
public class PinEntryViewTest {

    @Test
    public void enterKeySubmitsThePinOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PinEntryView view = new PinEntryView(activity);
        final List<String> submitted = new ArrayList<>();
        view.setListener(new PinEntryView.PinListener() {
            @Override
            public void onSubmit(String pin) {
                submitted.add(pin);
            }
        });

        view.pinField.setText("1234");
        // a hardware enter key: pressed, then released
        view.pinField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.pinField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals(1, submitted.size());
        assertEquals("1234", submitted.get(0));
    }
}
