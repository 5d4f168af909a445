/*
 * Checks CutoutUtil.allowDisplayToCutout on the manufacturer branches that Robolectric can fake.
 * Under one manufacturer string the check reads a package-manager system feature, and under
 * another it reads a system property. Each signal counts only under its own manufacturer, and the
 * first answer is kept for later calls.
 */
package com.melberen.projectNeko;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** The cutout check, on the vendor branches that Robolectric's device can show. */
@RunWith(RobolectricTestRunner.class)
public class CutoutUtilTest {
	@Before
	public void setUp() {
		// The result is cached in a static for the life of the process; each test starts as a new one.
		ReflectionHelpers.setStaticField(CutoutUtil.class, "sAllowDisplayToCutout", null);
		// The feature check reads the package manager of this activity, which setOppoFeature
		// writes to.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void setOppoFeature(boolean present) {
		shadowOf(UnityPlayer.currentActivity.getPackageManager())
				.setSystemFeature("com.oppo.feature.screen.heteromorphism", present);
	}

	/**
	 * The feature is present under the manufacturer that reads it, so the check gives true.
	 */
	@Test
	public void oppo_reportsItsScreenFeature() {
		ShadowBuild.setManufacturer("OPPO");
		setOppoFeature(true);
		assertTrue(CutoutUtil.allowDisplayToCutout());
	}

	@Test
	public void xiaomi_reportsTheNotchProperty() {
		ShadowBuild.setManufacturer("Xiaomi");
		// The property set to "1" under its manufacturer gives true.
		ShadowSystemProperties.override("ro.miui.notch", "1");
		assertTrue(CutoutUtil.allowDisplayToCutout());
	}

	/**
	 * Only the feature is present under the property's manufacturer, so the first call gives
	 * false. Switching the manufacturer to the one that reads the feature still gives false,
	 * because the cached answer is returned.
	 */
	@Test
	public void otherMakers_ignoreVendorSignals_andTheFirstAnswerIsKept() {
		ShadowBuild.setManufacturer("Xiaomi");
		setOppoFeature(true);
		assertFalse(CutoutUtil.allowDisplayToCutout());

		ShadowBuild.setManufacturer("OPPO");
		assertFalse(CutoutUtil.allowDisplayToCutout());
	}
}
