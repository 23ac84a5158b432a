package com.brideto.brideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource step: ids that the code writes as numbers resolve to the resources aapt compiled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsResolveThroughTheAppResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // ChatAdapter shows 2131232998 for an unsent message.
        assertEquals("ic_access_time_black_24dp", res.getResourceEntryName(2131232998));
        assertNotNull(res.getDrawable(2131232998, null));
        // IncomingMessageHandler plays android.resource://com.brideto.brideto/2131820546.
        assertEquals("raw", res.getResourceTypeName(2131820546));
        // R's constant and a lookup by name must agree, so R matches the compiled resource table.
        assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", "com.brideto.brideto"));
    }
}
