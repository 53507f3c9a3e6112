// Starts the app here, where Robolectric stands in for the device: the stand-in server on loopback,
// then the launcher activity as Android launches it; prints what each screen shows.
// Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		PharmacyServer server = PharmacyServer.start(0);
		System.setProperty("server.url", server.baseUrl());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
		settle();
		Intent first = shadowOf(home).getNextStartedActivity();
		if (first != null) {
			Activity location = Robolectric.buildActivity(com.quabeza.fragment.SETLocation.class, first).setup().get();
			settle();
			print("First run: " + first.getComponent().getShortClassName(), location);
			ListView list = (ListView) location.findViewById(R.id.lv_location);
			shadowOf(list).performItemClick(0);
			settle();
			shadowOf(list).performItemClick(0);
			settle();
		}
		print(launcher.getSimpleName(), home);
		server.stop();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	private static void print(String title, Activity activity) {
		System.out.println("==== " + title + " ====");
		dump(activity.getWindow().getDecorView(), "");
	}

	private static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				System.out.println(indent + "- " + list.getAdapter().getItem(i));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dump(((ViewGroup) view).getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
		}
	}
}
