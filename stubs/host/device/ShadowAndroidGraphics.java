// Stands in for the phone's EGL driver check: Robolectric has no EGL, so AndroidGraphics.checkGL20 reports OpenGL ES 2.0.
package device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		// Fixed true, where libGDX's own check asks EGL for an ES 2.0 config.
		return true;
	}
}
