/*
 * Runs its tests in name order against one app started for the whole class, so each test begins
 * where the last one left off. Test a checks menu navigation and b the help screen. Test c ends
 * the app and must therefore run last.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import screen.Screen;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static AppDriver app;

    @BeforeClass
    public static void start() throws Exception {
        app = AppDriver.start();
        app.answer("trial version", true);
        app.waitForMenu("Welcome");
    }

    @Test
    public void a_upAndDownStopAtTheEndsAndBackGoesOneMenuUp() throws Exception {
        // UP on the first item stays on "View Camera", and five DOWN presses on the four-item menu
        // stop at "Exit" rather than wrapping.
        app.press(AppDriver.UP);
        assertEquals("View Camera", AppDriver.menu().getSelectedItem().getText());
        app.press(AppDriver.DOWN, AppDriver.DOWN, AppDriver.DOWN, AppDriver.DOWN, AppDriver.DOWN);
        assertEquals("Exit", AppDriver.menu().getSelectedItem().getText());
        app.choose("View Camera");
        app.waitForMenu("View Camera");
        // In the View Camera menu the right soft key returns to Welcome. BACK on Welcome instead
        // asks "Exit?", and answering no keeps the menu.
        app.press(AppDriver.SOFT_RIGHT);
        app.waitForMenu("Welcome");
        app.press(AppDriver.BACK);
        app.answer("Exit?", false);
        app.waitForMenu("Welcome");
        assertEquals(Arrays.asList("View Camera", "Add Camera", "Help", "Exit"), AppDriver.items());
    }

    @Test
    public void b_helpScrollsWithinItsTextAndReturns() throws Exception {
        app.choose("Help");
        AppDriver.waitFor(() -> Screen.current instanceof HelpScreen && ((HelpScreen) Screen.current).active, "help");
        HelpScreen help = (HelpScreen) Screen.current;
        assertTrue(help.sectionCount > 3);
        app.press(AppDriver.UP);
        assertEquals(0, help.scrollOffset);
        // a held key scrolls on, and stays in the help
        app.hold(AppDriver.DOWN, 30);
        assertTrue(help.maxScroll > 0);
        assertEquals(help, Screen.current);
        assertEquals(help.maxScroll, help.scrollOffset);
        app.press(AppDriver.FIRE);
        app.waitForMenu("Welcome");
    }

    @Test
    public void c_exitAsksAndYesEndsTheMidlet() throws Exception {
        app.choose("Exit");
        app.answer("Exit?", false);
        app.waitForMenu("Welcome");
        app.choose("Exit");
        app.answer("Exit?", true);
        AppDriver.waitFor(AppDriver::ended, "the MIDlet to end");
    }
}
