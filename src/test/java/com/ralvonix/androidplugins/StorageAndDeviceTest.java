/*
 * Robolectric tests for the SecurityUtils value store, called by reflection as private static
 * methods, and for the plug-in device id and the telephony subscriber id.
 */
package com.ralvonix.androidplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StorageAndDeviceTest {

    /** Calls a private plug-in method by name, as Unity does. */
    private static Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with that name, and getDeclaredMethods has no fixed
        // order, so overloads are not told apart. The receiver is null, so the method must be
        // static.
        for (Method method : SecurityUtils.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void secureValueReadsBackOnlyWithItsServiceAndIsDeleted() throws Exception {
        PluginHost.start();
        assertEquals(0, call("_setValue", "s3cret", "token", "game"));
        assertEquals("s3cret", call("_getValue", "token", "game"));
        // A value is found only under the service it was saved with. Any other service gives "".
        assertEquals("", call("_getValue", "token", "other"));
        assertEquals(true, call("_deleteKey", "token", "game"));
        assertEquals("", call("_getValue", "token", "game"));
    }

    @Test
    public void deviceIdIsOneUuidAndSubscriberIdComesFromTelephony() throws Exception {
        Activity activity = PluginHost.start();
        String id = IMSI._getIMSI();
        // The id is a lowercase hex UUID in 8-4-4-4-12 form and is the same on the next call.
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(id, IMSI._getIMSI());

        // Once the telephony service has a subscriber id, the base IMSI.getIMSI returns it.
        Shadows.shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        assertEquals("460001234567890", com.ralvonix.common.base.IMSI.getIMSI(activity));
    }
}
