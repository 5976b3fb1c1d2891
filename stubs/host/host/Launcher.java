// The start: runs the app from its launcher activity under Robolectric (the host here), with the
// scale played by ScaleStandIn, prints what the scale page shows and the frames the app sent.
// mvn -B -q test-compile exec:exec -Dstart.args="LF RF LR RR ['scale name'] [system id hex]"
package host;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.SplashScreen;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // the run happens in Robolectric's own class loader: the arguments go there as a property
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static String arg(int index, String otherwise) {
        String[] args = System.getProperty("start.args", "").split("\n");
        return index < args.length && !args[index].isEmpty() ? args[index] : otherwise;
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(arg(4, "Garrarix LS3f"), (char) Integer.parseInt(arg(5, "0101"), 16));
        SplashScreen splash = host.start();
        System.out.println("== " + Host.visibleText(splash.findViewById(R.id.textViewVersion)).trim());
        WheelWeights scalePage = host.waitFor(WheelWeights.class, 15000);
        System.out.println("app mode: " + new SettingsDataAccess(scalePage).GetSettingsDetails().appmode);
        host.waitUntil(host.scale::isLinked, 5000);
        host.scale.sendBatteries(90, 15, 5, 255);
        host.scale.sendWeights(Double.parseDouble(arg(0, "500")), Double.parseDouble(arg(1, "480")),
                Double.parseDouble(arg(2, "510")), Double.parseDouble(arg(3, "495")));
        host.idle(2500);
        ViewPager pager = scalePage.findViewById(R.id.viewPager);
        Fragment page = scalePage.pageAdapter.getFragFromPosition(pager.getCurrentItem());
        System.out.println("== scale page\n" + Host.visibleText(page.getView()));
        System.out.println("== frames the app sent to the scale");
        for (ScaleStandIn.Frame frame : host.scale.receivedFrames()) {
            StringBuilder payload = new StringBuilder();
            for (byte b : frame.payload) {
                payload.append(' ').append(b & 0xff);
            }
            System.out.printf("system id %04X, packet %d, payload%s%n", (int) frame.systemId, frame.id, payload);
        }
    }
}
