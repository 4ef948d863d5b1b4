import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: started by the host without the genuine packed resource, the MIDlet ends at the check. */
public class StartupCheckTest {

    @Test
    public void withoutThePackedResourceTheMidletCloses() {
        Game.host("GameMIDlet");
        // The host has gone back to its launcher, and no game canvas was built.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
        assertNull(GameMIDlet.canvas);
    }
}
