/*
 * Loads a settings file written to a temporary file and checks that its values override the
 * defaults. A key it lacks keeps the default value. A changed setting is read back at once, a
 * missing key with a fallback returns the fallback, and a message is formatted with its argument.
 */
package jp.brivator.tred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;

public class TResourceManagerTest {

    @Test
    public void settingsFileOverridesDefaultsAndChangesAreSeen() throws Exception {
        File f = File.createTempFile("tred", ".properties");
        f.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        // The first entry has spaces around '=' and the second has none; both must be read.
        w.write("ed1.undo.limit = 7\ned1.autoIndent=false\n");
        w.close();
        TResourceManager rm = new TResourceManager();
        rm.setupSettings(f.getPath());
        assertEquals(7, rm.getSettingInt("ed1.undo.limit"));
        assertFalse(rm.getSettingBoolean("ed1.autoIndent"));
        // The file does not set this key, so the value comes from the defaults.
        assertEquals("horizontal", rm.getSettingString("ed1.split.layout"));
        rm.changeSetting("ed1.split.layout", "vertical");
        assertEquals("vertical", rm.getSettingString("ed1.split.layout"));
        assertEquals("none", rm.getSettingString("no.such.key", "none"));
        assertEquals("Tred 1.0.2", rm.getMessage("tred.version", new Object[] { "1.0.2" }));
    }
}
