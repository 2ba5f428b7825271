/*
 * Checks the app's resources under Robolectric. It checks that the library's R ids resolve to the
 * app's own entries, that each id pinned in public.xml names the listed type and name, and that
 * every layout file inflates. The last two tests read files by paths relative to the working
 * directory, so they must run from the module folder.
 */
package com.pelvovik.app;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A plain Application is used, so no application class named in the manifest is created for these
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void libraryStringsLoadThroughTheirFixedIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_name), app.getString(com.pelvovik.library.R.string.app_name));
        // The library's id resolves to a name in the app's package, so both R classes point at the
        // same entry.
        assertEquals("com.pelvovik.app:string/user_watching",
                app.getResources().getResourceName(com.pelvovik.library.R.string.user_watching));
    }

    /** Each numeric id that the code writes is pinned in public.xml, and names a resource of the pinned type. */
    @Test
    public void everyPinnedIdLoadsAResourceOfItsType() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        NodeList pins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/public.xml")).getElementsByTagName("public");
        for (int i = 0; i < pins.getLength(); i++) {
            Element pin = (Element) pins.item(i);
            // Integer.decode reads the hex id with its 0x prefix.
            int id = Integer.decode(pin.getAttribute("id"));
            assertEquals(pin.getAttribute("type") + "/" + pin.getAttribute("name"),
                    resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
        }
    }

    /** Every layout inflates with the app's theme, its custom views and the support widgets included. */
    @Test
    public void everyLayoutInflatesWithTheAppTheme() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        File[] layouts = new File("src/main/res/layout").listFiles();
        for (File layout : layouts) {
            String name = layout.getName().replace(".xml", "");
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            // The FrameLayout supplies layout params, but attachToRoot is false, so the layout's
            // own root view is returned. A file name with no matching resource gives id 0, and
            // inflating it fails.
            assertNotNull(name, inflater.inflate(id, new FrameLayout(context), false));
        }
    }
}
