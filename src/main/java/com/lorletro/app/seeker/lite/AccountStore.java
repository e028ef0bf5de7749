package com.lorletro.app.seeker.lite;

import android.content.SharedPreferences;
import android.util.Log;

import com.lorletro.app.seeker.lite.scene.GameScene;
import com.lorletro.app.seeker.lite.scene.SceneLoader;

/**
 * Persistence layer backed by Android's SharedPreferences. Saves
 * player progress (new-game flag, keys collected, level unlocks, hint counts)
 * and app settings (music/sound toggles).
 */
public final class AccountStore {

	/** Persisted "newgame" flag. */
	public static boolean newGame;

	/** SharedPreferences name for save data. */
	private static String recordPrefsName = "th_record_lite";

	/** SharedPreferences name for app settings. */
	private static String settingPrefsName = "th_setting";

	/** Persist the current save state (keys, levels, flags) to SharedPreferences. */
	public static void saveAccount() {
		// Mode 0 is MODE_PRIVATE. loadAccount reads this same file name and resetAccount wipes it.
		SharedPreferences prefs = TH.instance.getSharedPreferences(recordPrefsName, 0);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("newgame", newGame);

		Log.d("saveAccount", "blnNewGame = " + newGame);

		// Persist per-chapter key collection progress
		for (int chapter = SceneLoader.keyState.length - 1; chapter >= 0; chapter--) {
			editor.putInt("keyGet_" + chapter, SceneLoader.keyState[chapter]);

			for (int slot = SceneLoader.keyGot[chapter].length - 1; slot >= 0; slot--) {
				// Chapter and slot are joined with no separator, so chapter 2 slot 3 is stored as
				// keyIsFound_23. Renaming any key here leaves existing saves unread.
				editor.putBoolean("keyIsFound_" + chapter + slot, SceneLoader.keyGot[chapter][slot]);
			}
		}

		editor.putBoolean("firstFindHint", GameScene.firstFindHint);
		editor.putBoolean("firstFindKey", GameScene.firstFindKey);
		editor.putInt("level", GameScene.pendingLevel);
		editor.putInt("level_actived", GameScene.levelFlagMask);
		editor.putInt("toolHintSaved", GameScene.initialHintCount);
		// commit() writes synchronously, so the data is on disk when this returns.
		editor.commit();
	}

	/**
	 * Load persisted save data from SharedPreferences, merging per-chapter
	 * keyGot flags and key counts back into the SceneLoader arrays and
	 * updating {@link GameScene#keysCollected}.
	 */
	public static void loadAccount() {
		SharedPreferences prefs = TH.instance.getSharedPreferences(recordPrefsName, 0);
		// A missing save file reads as a new game.
		newGame = prefs.getBoolean("newgame", true);

		Log.d("loadAccount", "blnNewGame = " + newGame);

		// Iterate chapters backwards and accumulate keys obtained
		for (int chapter = SceneLoader.keyState.length - 1; chapter >= 0; chapter--) {
			// Stored as an int but read back through a byte cast, so key counts must stay within
			// -128..127.
			SceneLoader.keyState[chapter] = (byte) prefs.getInt("keyGet_" + chapter, 0);

			for (int slot = SceneLoader.keyGot[chapter].length - 1; slot >= 0; slot--) {
				SceneLoader.keyGot[chapter][slot] = prefs.getBoolean("keyIsFound_" + chapter + slot, false);
			}

			// This adds rather than assigns, so keysCollected must be zero before loadAccount
			// runs.
			GameScene.keysCollected += SceneLoader.keyState[chapter];
		}

		GameScene.firstFindHint = prefs.getBoolean("firstFindHint", true);
		GameScene.firstFindKey = prefs.getBoolean("firstFindKey", true);
		// The byte cast can turn a large stored value negative: 200 reads back as -56, which the
		// check below clamps to 0.
		GameScene.pendingLevel = (byte) prefs.getInt("level", 0);

		if (GameScene.pendingLevel < 0) {
			GameScene.pendingLevel = 0;
		}

		// The defaults 1 here and 3 below match the values resetAccount restores.
		GameScene.levelFlagMask = (byte) prefs.getInt("level_actived", 1);
		GameScene.initialHintCount = prefs.getInt("toolHintSaved", 3);
	}

	/** Persist music/sound toggle settings. */
	public static void saveSettings() {
		SharedPreferences prefs = TH.instance.getSharedPreferences(settingPrefsName, 0);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("music", TH.toggles[1]);
		editor.putBoolean("sound", TH.toggles[2]);
		editor.commit();
	}

	/**
	 * Load persisted settings (music/sound toggles) from SharedPreferences.
	 */
	public static void loadSettings() {
		SharedPreferences prefs = TH.instance.getSharedPreferences(settingPrefsName, 0);
		TH.toggles[1] = prefs.getBoolean("music", true);
		TH.toggles[2] = prefs.getBoolean("sound", true);
	}

	/**
	 * Wipe all save data and reset SceneLoader/GameScene progress to
	 * defaults.
	 */
	public static void resetAccount() {
		SharedPreferences prefs = TH.instance.getSharedPreferences(recordPrefsName, 0);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		// This clears only the save file. Music and sound settings in th_setting survive a reset.
		editor.clear();
		editor.commit();

		// Clear in-memory progress arrays
		for (int chapter = SceneLoader.keyState.length - 1; chapter >= 0; chapter--) {
			SceneLoader.keyState[chapter] = 0;

			for (int slot = SceneLoader.keyGot[chapter].length - 1; slot >= 0; slot--) {
				SceneLoader.keyGot[chapter][slot] = false;
			}
		}

		GameScene.keysCollected = 0;
		GameScene.firstFindHint = true;
		GameScene.firstFindKey = true;

		GameScene.pendingLevel = 0;
		GameScene.levelFlagMask = 1;
		// This runs only after pendingLevel and levelFlagMask hold their defaults.
		GameScene.updateLevelUnlocks();

		GameScene.initialHintCount = 3;
		newGame = true;
	}
}
