package eu.evteza.busscoutny;
import android.widget.*;
import android.view.*;
import android.app.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class)
public class FDebugTest {
  @Test public void t() {
    backend.BackendServer.ensureStarted();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    TubeStatusViewer a = Robolectric.buildActivity(TubeStatusViewer.class).setup().get();
    ShadowLooper.idleMainLooper();
    System.err.println("DBG0 " + ShadowDialog.getShownDialogs() + " " + ShadowDialog.getLatestDialog().isShowing());
    try { a.removeDialog(R.id.DIALOG_DOWNLOADING); System.err.println("DBGR ok " + ShadowDialog.getLatestDialog().isShowing()); } catch (Throwable e) { System.err.println("DBGR " + e); e.printStackTrace(); }
    NyProgressTask t = new NyProgressTask(a, (byte) 0);
    t.execute();
    System.err.println("DBG1 " + t.getStatus() + " " + ShadowDialog.getLatestDialog().isShowing() + " " + shadowOf(android.os.Looper.getMainLooper()).isIdle());
    ShadowLooper.idleMainLooper();
    System.err.println("DBG2 " + t.getStatus() + " " + ShadowDialog.getLatestDialog().isShowing()+ " " + ShadowDialog.getShownDialogs());
  }
}
