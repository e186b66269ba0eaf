/*
 * Checks what language and locale the application picks when it starts under Robolectric: English
 * under the default configuration, and Traditional Chinese reported as "zh_HK" when the system
 * locale is Hong Kong Hant.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app as Robolectric starts it: ScApplication's attachBaseContext and onCreate run for real. */
@RunWith(RobolectricTestRunner.class)
public class ScApplicationTest {

    @Test
    public void startsWithTheSystemLanguageNarrowedToEnglish() {
        // assertSame shows the static instance is the very application object Robolectric built,
        // not a second copy.
        assertSame(RuntimeEnvironment.getApplication(), ScApplication.getInstance());
        assertEquals("en", ScConstants.getUserLanguage());
        assertEquals(Locale.ENGLISH, ScConstants.getUserLocale());
    }

    /**
     * The qualifier sets language zh, script Hant and region HK for this test only.
     */
    @Test
    @Config(qualifiers = "b+zh+Hant+HK")
    public void startsWithTraditionalChineseForAHantSystemLocale() {
        assertEquals("zh_HK", ScConstants.getUserLanguage());
        assertEquals(Locale.TRADITIONAL_CHINESE, ScConstants.getUserLocale());
    }
}
