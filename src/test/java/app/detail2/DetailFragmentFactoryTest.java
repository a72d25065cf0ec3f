/*
 * Checks that DetailFragmentFactory returns null instead of a fragment when the arguments name the
 * METAUXPF_SP service with the RELATED view type, under the bundle keys service and view_type.
 */
package app.detail2;

import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.draratro.tvsideview.common.config.DetailConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentFactoryTest {

    @Test
    public void vodServiceWithTheRelatedViewGivesNoFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("service", DetailConfig.Service.METAUXPF_SP);
        arguments.putSerializable("view_type", DetailConfig.ViewType.RELATED);

        assertNull(new DetailFragmentFactory().createFragment(arguments));
    }
}
