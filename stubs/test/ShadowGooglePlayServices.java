// Stand-in for the game's native (C++) half behind GooglePlayServices' sign-in callback: under
// Robolectric it receives GooglePlayServicesSign_Callback and keeps the values, in order.
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "GooglePlayServices")
public class ShadowGooglePlayServices
{
    public static final List<Boolean> signed = new ArrayList<Boolean>();

    @Implementation
    protected void GooglePlayServicesSign_Callback(boolean userIsSigned)
    {
        signed.add(userIsSigned);
    }
}
