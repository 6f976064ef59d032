/*
 * Stand-in for the outside screen-off helper, which no registry serves: the device-admin receiver
 * that the screen-off feature is granted through (its policy is res/xml/device_admin).
 */
package android.screenoff;

import android.app.admin.DeviceAdminReceiver;

public class ScreenOffAdminReceiver extends DeviceAdminReceiver {
}
