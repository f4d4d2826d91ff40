/*
 * Walks BG1Control.connect through three sign-in outcomes against the local server. Approving the
 * dialog gives status 1. Cancelling a new dialog after the approval is cleared gives 7. A stopped
 * server gives 8. The rig must record exactly those three statuses in that order.
 */
package obdeTor.Audio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivaza.obdeTor.Rig;
import stubs.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BG1ControlTest {

	@Test
	public void signInGoesThroughTheDialogLikeTheBg5() throws Exception {
		Activity activity = Rig.activity();
		CloudServer server = new CloudServer(0, "client", "secret");
		server.signUp(activity, "bg1user");
		Rig rig = new Rig();
		BG1Control control = new BG1Control();
		control.bg1Subject.attach(rig);
		control.connect(activity, "bg1user", "client", "secret");
		AlertDialog dialog = Rig.awaitDialog(null);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rig.awaitEvent("status:1");
		// Waits for the authorizing flag to drop before the next connect starts.
		Rig.await(() -> !control.authorizing);
		// With the approval gone, the server answers 33 again, so a second dialog is shown.
		server.approved.clear();
		control.connect(activity, "bg1user", "client", "secret");
		// Passing the first dialog makes awaitDialog skip it, since it is still the latest until
		// the new one appears.
		Rig.awaitDialog(dialog).cancel();
		rig.awaitEvent("status:7");
		server.stop();
		control.connect(activity, "bg1user", "client", "secret");
		rig.awaitEvent("status:8");
		assertEquals(Arrays.asList("status:1", "status:7", "status:8"), rig.events);
	}
}
