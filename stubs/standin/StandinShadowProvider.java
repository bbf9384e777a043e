// Stand-in for the native engine (nortaDex), which cannot be had: clears its state between tests
// (Robolectric calls every ShadowProvider's reset after each test). The shadows themselves are
// listed in robolectric.properties.
package standin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class StandinShadowProvider implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        Engine.reset();
        CallLogs.reset();
        Directory.reset();
        Calls.reset();
        ShadowAudioFraming.reset();
        ShadowFileContentCapturer.reset();
        Meetings.reset();
        Conference.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
