/*
 * Checks FileSystem's storage operations through NativeApplication's static helpers for each
 * StorageType. Internal and temporary storage both resolve to the activity's files directory,
 * root, so listings with whole paths begin with it. App storage reads the packaged assets and
 * refuses writes. External and documents storage follow the external storage state set on
 * ShadowEnvironment. Each test launches a fresh app and leaves it afterwards.
 */
package com.elredor.core.util;

import static com.elredor.core.framework.NativeApplication.*;
import static com.elredor.core.util.FileSystem.StorageType.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.elredor.core.framework.LaunchedApp;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {
	private LaunchedApp launched;
	private String root;

	@Before
	public void launch() {
		launched = new LaunchedApp();
		root = launched.activity.getFilesDir().getAbsolutePath();
	}

	@After
	public void leave() {
		launched.leave();
	}

	/**
	 * Listings come in no fixed order, so both sides are sorted before comparing; the array passed
	 * in is sorted in place.
	 */
	private static List<String> sorted(String... names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void internalStorageSavesReadsAndLists() throws Exception {
		// Saving into saves/ creates the missing folder.
		saveFile(INTERNAL_STORAGE, "saves/slot1.dat", new byte[] { 1, 2, 3 });
		saveFile(INTERNAL_STORAGE, "saves/slot2.txt", new byte[] { 4 });
		assertTrue(createDirectory(INTERNAL_STORAGE, "saves/old"));
		// createDirectory answers false when the folder already exists.
		assertFalse(createDirectory(INTERNAL_STORAGE, "saves/old"));
		assertTrue(exists(INTERNAL_STORAGE, "saves/slot1.dat"));
		assertFalse(exists(INTERNAL_STORAGE, "saves/none"));
		assertTrue(isFile(INTERNAL_STORAGE, "saves/slot1.dat"));
		assertFalse(isFile(INTERNAL_STORAGE, "saves"));
		assertTrue(isDirectory(INTERNAL_STORAGE, "saves"));
		assertEquals(3, getFileSize(INTERNAL_STORAGE, "saves/slot1.dat"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, loadFile(INTERNAL_STORAGE, "saves/slot1.dat"));
		// A missing file loads as null instead of throwing.
		assertNull(loadFile(INTERNAL_STORAGE, "saves/none"));
		// Arguments: path, pattern, only files, only folders, whole paths.
		assertEquals(sorted("slot1.dat", "slot2.txt"), sorted(listContentsOfDirectory(INTERNAL_STORAGE, "saves", ".*", true, false, false)));
		assertEquals(sorted("old"), sorted(listContentsOfDirectory(INTERNAL_STORAGE, "saves", ".*", false, true, false)));
		// The negative lookahead drops names that contain txt; with neither filter set, both files
		// and folders appear.
		assertEquals(sorted("old", "slot1.dat"), sorted(listContentsOfDirectory(INTERNAL_STORAGE, "saves", "(?!.*txt).*", false, false, false)));
		// Overwrites instead of appending.
		saveFile(INTERNAL_STORAGE, "saves/slot1.dat", new byte[] { 9 });
		assertArrayEquals(new byte[] { 9 }, loadFile(INTERNAL_STORAGE, "saves/slot1.dat"));
	}

	@Test
	public void recursiveListingWalksSubFoldersOfTheStorage() throws Exception {
		saveFile(INTERNAL_STORAGE, "r/a.txt", new byte[1]);
		saveFile(INTERNAL_STORAGE, "r/s/b.txt", new byte[1]);
		// Whole paths are absolute under root, and the recursive walk lists the sub-folder s
		// itself as well as the file inside it.
		assertEquals(sorted(root + "/r/a.txt", root + "/r/s", root + "/r/s/b.txt"),
				sorted(listContentsOfDirectoryRecursive(INTERNAL_STORAGE, "r", ".*", false, false, true)));
		// With only folders set, the nested s is the sole entry.
		assertEquals(sorted(root + "/r/s"), sorted(listContentsOfDirectoryRecursive(INTERNAL_STORAGE, "r", ".*", false, true, true)));
	}

	@Test
	public void appStorageReadsAssets() throws Exception {
		// Robolectric lists no asset folders (list() gives the files below a folder as paths), so
		// a folder is never found in app storage here, unlike on a device.
		// Asset names match in case, as opening them does.
		assertFalse(exists(APP_STORAGE, "data/./Inner.TXT"));
		assertTrue(exists(APP_STORAGE, "hello.txt"));
		assertFalse(exists(APP_STORAGE, "data/none.txt"));
		// The . segment is resolved away, so data/./inner.txt opens data/inner.txt; .. works too,
		// as the loads below show.
		assertTrue(isFile(APP_STORAGE, "data/./inner.txt"));
		assertFalse(isDirectory(APP_STORAGE, "hello.txt"));
		// hello.txt holds the five bytes of "hello".
		assertEquals(5, getFileSize(APP_STORAGE, "hello.txt"));
		assertEquals("inner data", new String(loadFile(APP_STORAGE, "data/./inner.txt")));
		assertEquals("hello", new String(loadFile(APP_STORAGE, "data/../hello.txt")));
		assertNull(loadFile(APP_STORAGE, "none.txt"));
		// An empty pattern matches every name, and whole paths for assets are relative to the
		// asset root, not absolute.
		assertEquals(sorted("data/inner.txt"), sorted(listContentsOfDirectory(APP_STORAGE, "data", "", true, false, true)));
		assertEquals(sorted("inner.txt"), sorted(listContentsOfDirectory(APP_STORAGE, "data", "in.*", false, false, false)));
		// A pattern that matches nothing gives an empty array, not null, since sorted() would
		// throw on null.
		assertEquals(sorted(), sorted(listContentsOfDirectory(APP_STORAGE, "data", "x", false, false, false)));
		try {
			// App storage is read only, so saving there throws IllegalArgumentException.
			saveFile(APP_STORAGE, "x.txt", new byte[1]);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void extractsAnAssetOnce() throws Exception {
		// The copy keeps the asset's relative path under temporary storage.
		File copy = new File(getAbsolutePathForStorageType(TEMPORARY_STORAGE), "data/inner.txt");
		assertTrue(extractAssetToTemporaryStorage("data/./inner.txt"));
		assertEquals("inner data", new String(Files.readAllBytes(copy.toPath())));
		// Changing the copy and then extracting again shows that an existing copy is kept, not
		// overwritten.
		Files.write(copy.toPath(), "kept".getBytes());
		assertTrue(extractAssetToTemporaryStorage("data/inner.txt"));
		assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));
		// A missing asset gives false.
		assertFalse(extractAssetToTemporaryStorage("none.txt"));
	}

	@Test
	public void storagesAndTheirPaths() {
		assertTrue(isStorageAvailable(APP_STORAGE, true));
		assertTrue(isStorageAvailable(INTERNAL_STORAGE, true));
		// Temporary storage answers false here, unlike app and internal storage.
		assertFalse(isStorageAvailable(TEMPORARY_STORAGE, false));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(isStorageAvailable(EXTERNAL_STORAGE, true));
		// A read-only mount counts as available for documents storage asked with false, but not
		// for external storage asked with true.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(isStorageAvailable(DOCUMENTS_STORAGE, false));
		assertFalse(isStorageAvailable(EXTERNAL_STORAGE, true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(isStorageAvailable(EXTERNAL_STORAGE, false));
		// App storage yields an empty path, while internal and temporary storage both give root.
		assertEquals("", getAbsolutePathForStorageType(APP_STORAGE));
		assertEquals(root, getAbsolutePathForStorageType(INTERNAL_STORAGE));
		assertEquals(root, getAbsolutePathForStorageType(TEMPORARY_STORAGE));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), getAbsolutePathForStorageType(DOCUMENTS_STORAGE));
	}
}
