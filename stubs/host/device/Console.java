// Stands in for the phone's owner: runs the device under Robolectric's JUnit runner and reads typed commands from standard input (started by Device.main).
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Console {
	@Test
	public void run() throws Exception {
		Device.start().console(System.in, System.out);
	}
}
