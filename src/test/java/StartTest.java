/*
 * Checks that launching Main wires the loader to it, creates the services helper and sends the
 * push registration. It also checks that key events go through the loader's listener stack and
 * that modal results are reported.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garbevel.gps.ServicesBase;
import com.garbevel.mkftp2.free.Main;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void mainStartsTheLoaderAndItsServices()
    {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The loader records the activity and shows its frame layout once created.
        assertSame(main, LoaderAPI.getActivity());
        assertTrue(LoaderAPI.getFrameLayout().isShown());
        assertNotNull(ServicesBase.mHelper);

        Intent registration = shadowOf(main).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
        // The request is addressed to this app's package and carries a registration id.
        assertEquals(main.getPackageName(), registration.getPackage());
        assertNotNull(registration.getStringExtra("registration_id"));

        final List<Integer> keys = new ArrayList<Integer>();
        LoaderAPI.pushKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                keys.add(keyCode);
                return true;
            }
        });
        // The pushed listener consumes Back. After it is popped, Menu must not reach it, so the
        // list holds Back alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        LoaderAPI.popKeyListener();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(List.of(KeyEvent.KEYCODE_BACK), keys);

        ShadowAndroidPromo.modal.clear();
        // The code passed to CallbackModal lands in the recorded modal list, which is cleared
        // first so only this call counts.
        new AndroidPromo().CallbackModal(0);
        assertEquals(List.of(0), ShadowAndroidPromo.modal);
    }
}
