/*
 * Part of the phone-contacts stand-in (see PhoneContactsProvider): the package manager of the Android host
 * names PhoneContactsProvider as the provider of ContactsContract.AUTHORITY, so Robolectric creates it the
 * first time the app or a test resolves a contacts Uri. Registered for every run in robolectric.properties.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPhoneContactsPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected ProviderInfo resolveContentProvider(String name, int flags) {
        if (!ContactsContract.AUTHORITY.equals(name)) {
            return super.resolveContentProvider(name, flags);
        }
        // Only these fields are set; a device's ProviderInfo also carries applicationInfo.
        ProviderInfo info = new ProviderInfo();
        info.authority = name;
        info.name = PhoneContactsProvider.class.getName();
        info.packageName = "com.android.providers.contacts";
        info.exported = true;
        return info;
    }
}
