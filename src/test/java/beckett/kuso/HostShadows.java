/*
 * Robolectric shadows that swap out its own fakes so the framework's tab hosting code runs for the
 * home screen. The empty shadows for TabHost and TabSpec add no behaviour and so leave the real
 * methods in place. The activity shadows form one chain, so ActivityGroup and TabActivity inherit
 * the parent lookup, and the sandbox shadow answers a single static check.
 */
package beckett.kuso;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shadows, listed under shadows= in robolectric.properties. Robolectric's own shadows fake
 * TabHost, TabSpec, TabActivity and ActivityGroup, so tab contents never start; these pass-through
 * shadows let the framework's TabHost and LocalActivityManager host the home screen's tabs.
 */
public final class HostShadows {

	/**
	 * Private so the holder is never instantiated; only its nested shadow classes are used.
	 */
	private HostShadows() {
	}

	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	@Implements(className = "android.widget.TabHost$TabSpec")
	public static class PassTabSpec {
	}

	/** Robolectric's activity shadow answers getParent() from a field of its own; a tab content needs the framework's parent. */
	@Implements(Activity.class)
	public static class PassParentActivity extends ShadowActivity {

		@Implementation
		protected Activity getParent() {
			// Reads the framework's own mParent field on the real activity, so an embedded tab
			// activity sees the activity that hosts it.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Extends the parent-passing shadow so ActivityGroup subclasses get the same getParent
	 * behaviour.
	 */
	@Implements(ActivityGroup.class)
	public static class PassActivityGroup extends PassParentActivity {
	}

	@Implements(TabActivity.class)
	public static class PassTabActivity extends PassActivityGroup {
	}

	/** ActivityThread asks it with a null context when it starts an embedded activity: no tab is an SDK sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivity {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so an embedded start never takes the sandbox path and the null context
			// is never used.
			return false;
		}
	}
}
