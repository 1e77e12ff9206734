/*
 * Launches Main once and dumps its view tree. Nothing is asserted, so the test fails only if
 * startup throws.
 */
import android.view.View;
import android.view.ViewGroup;

import com.garbevel.mkftp2.free.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's start: launches Main under Robolectric and prints its log and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void launchMain()
    {
        // Sends Robolectric's captured log lines to standard output as they are written.
        ShadowLog.stream = System.out;
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        print(main.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent)
    {
        // Children are printed after their parent, indented two spaces per level; shown means the
        // view and all its ancestors are visible.
        System.out.println(indent + view.getClass().getName() + (view.isShown() ? " shown" : " hidden"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
