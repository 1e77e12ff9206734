// Stand-in for the game's native (C++) half behind AndroidPromo's native callbacks: under
// Robolectric it receives CallbackPrepare and CallbackModal and keeps the values, in order.
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "AndroidPromo")
public class ShadowAndroidPromo
{
    public static final List<Integer> prepared = new ArrayList<Integer>();
    public static final List<Integer> modal = new ArrayList<Integer>();

    @Implementation
    protected void CallbackPrepare(int v)
    {
        synchronized (prepared)
        {
            prepared.add(v);
            prepared.notifyAll();
        }
    }

    @Implementation
    protected void CallbackModal(int v)
    {
        modal.add(v);
    }
}
