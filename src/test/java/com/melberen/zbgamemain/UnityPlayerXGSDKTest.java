/*
 * Calls the static push bridge the way Unity does, under different manufacturer strings, and reads
 * the results from the "xg_push" and "vivo_push" preference files and from the last log line for
 * each tag. Both spellings "VIVO" and "vivo" take the maker-specific path for init, the token and
 * account removal, and every other string takes the general path. Tags go through the general path
 * under every manufacturer, and GetXGToken picks its path by the manufacturer at the time of the
 * call.
 */
package com.melberen.zbgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * The push bridge as Unity calls it. The stand-ins keep what the push services would hold in the
 * app's preferences ("xg_push", "vivo_push"), which is where these tests look.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerXGSDKTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private SharedPreferences xg() {
		return activity.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
	}

	private SharedPreferences vivo() {
		return activity.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
	}

	private void init(String accountId) {
		UnityPlayerXGSDK.InitXGSdk(activity, accountId, "xm-id", "xm-key", "mz-id", "mz-key");
	}

	/**
	 * Returns the tag's newest log line; it throws if nothing was logged under that tag.
	 */
	private static String lastLog(String tag) {
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	/**
	 * On the general path, init saves the id and key pairs and the account, and logs a line ending
	 * with the same token GetXGToken returns. Nothing is written to the maker-specific alias.
	 */
	@Test
	public void initXGSdk_otherMakers_configuresXgChannelsAndBindsTheAccount() {
		ShadowBuild.setManufacturer("Xiaomi");
		init("player-1");

		assertEquals("xm-id", xg().getString("mi_app_id", null));
		assertEquals("mz-key", xg().getString("mz_app_key", null));
		assertEquals("player-1", xg().getString("account", null));
		assertEquals("注册成功，设备token为：" + UnityPlayerXGSDK.GetXGToken(activity), lastLog("TPush"));
		assertNull(vivo().getString("alias", null));
	}

	/**
	 * An empty account leaves a log line with error code -1 and no token.
	 */
	@Test
	public void initXGSdk_emptyAccount_logsTheFailure() {
		ShadowBuild.setManufacturer("Meizu");
		init("");

		assertTrue(lastLog("TPush").startsWith("注册失败，错误码：-1"));
		assertNull(UnityPlayerXGSDK.GetXGToken(activity));
	}

	/**
	 * The maker-specific path binds the account as an alias and logs its own success line, leaving
	 * the general account unset.
	 */
	@Test
	public void initXGSdk_vivo_turnsOnVivoPushAndBindsTheAlias() {
		ShadowBuild.setManufacturer("VIVO");
		init("player-1");

		assertEquals("player-1", vivo().getString("alias", null));
		assertEquals("vivo push绑定账号成功", lastLog("VIVO_PUSH"));
		assertNull(xg().getString("account", null));
	}

	/**
	 * The token is null before init on each path, even after the general path has one, because the
	 * lookup follows the current manufacturer. After the maker-specific init, it equals the saved
	 * "reg_id" and differs from the general token.
	 */
	@Test
	public void getXGToken_givesTheXgTokenOrTheVivoRegId() {
		ShadowBuild.setManufacturer("OPPO");
		assertNull(UnityPlayerXGSDK.GetXGToken(activity));
		init("player-1");
		String xgToken = UnityPlayerXGSDK.GetXGToken(activity);
		assertNotNull(xgToken);

		ShadowBuild.setManufacturer("vivo");
		assertNull(UnityPlayerXGSDK.GetXGToken(activity));
		init("player-1");
		assertEquals(vivo().getString("reg_id", null), UnityPlayerXGSDK.GetXGToken(activity));
		assertFalse(xgToken.equals(UnityPlayerXGSDK.GetXGToken(activity)));
	}

	/**
	 * Each DelAccount clears only the binding of the manufacturer in force: the alias first, while
	 * the general account stays until the call made under another manufacturer.
	 */
	@Test
	public void delAccount_unbindsTheXgAccountOrTheVivoAlias() {
		ShadowBuild.setManufacturer("HUAWEI");
		init("player-1");
		ShadowBuild.setManufacturer("vivo");
		init("player-1");

		UnityPlayerXGSDK.DelAccount(activity, "player-1");
		assertNull(vivo().getString("alias", null));
		assertEquals("player-1", xg().getString("account", null));

		ShadowBuild.setManufacturer("HUAWEI");
		UnityPlayerXGSDK.DelAccount(activity, "player-1");
		assertNull(xg().getString("account", null));
	}

	/**
	 * Under the maker-specific string the tags still land in "xg_push": after adding "vip" and
	 * "cn" and deleting "vip", only "cn" is left.
	 */
	@Test
	public void tags_goThroughXgOnEveryMaker() {
		ShadowBuild.setManufacturer("vivo");
		UnityPlayerXGSDK.SetXGTag(activity, "vip");
		UnityPlayerXGSDK.SetXGTag(activity, "cn");
		UnityPlayerXGSDK.DeleteXGTag(activity, "vip");

		assertEquals(Collections.singleton("cn"), xg().getStringSet("tags", null));
	}
}
