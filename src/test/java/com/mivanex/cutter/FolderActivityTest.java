/*
 * Robolectric tests that drive FolderActivity the way a user reaches it: real empty files are
 * created in the VideoTrimmer folder on external storage, the launcher intent is resolved from the
 * manifest, and the activity is built through its full start-up. The helpers then work on that
 * live activity. They build row views straight from the list's adapter, fire item clicks and long
 * clicks through the listeners, and take the dialog that was shown last. They also press its
 * buttons and drain the main looper, so that any work posted by a button runs before the
 * assertions.
 */
package com.mivanex.cutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {

	/**
	 * Builds a new File on every call. VideoPlayerTest also uses it, so both test classes work in
	 * the same folder.
	 */
	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "VideoTrimmer");
	}

	/** Makes the named files in VideoTrimmer and opens the list the way the launcher does. */
	static FolderActivity launch(String... names) throws Exception {
		// The folder is made inside the loop, so launch() with no names leaves a missing folder
		// missing; the empty-folder test relies on that.
		for (String name : names) {
			folder().mkdirs();
			new File(folder(), name).createNewFile();
		}
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mivanex.cutter");
		// Fails here if the manifest no longer routes the launcher to FolderActivity. If no
		// launcher activity exists at all, the intent is null and this line throws instead.
		assertEquals(FolderActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start, post-create and resume, so the list is filled before the
		// activity is returned.
		return Robolectric.buildActivity(FolderActivity.class, launch).setup().get();
	}

	static View row(FolderActivity activity, int position) {
		// Passing a null convertView makes the adapter build a fresh row, whether or not that
		// position is laid out on screen.
		return activity.listView.getAdapter().getView(position, null, activity.listView);
	}

	static String label(FolderActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.textslide)).getText().toString();
	}

	static void click(ListView list, int position) {
		// The view argument is null and the position doubles as the id, so the activity's click
		// handling must depend only on the position.
		list.performItemClick(null, position, position);
	}

	static AlertDialog longPress(FolderActivity activity, int position) {
		// Calls the listener directly with a freshly built row, bypassing touch dispatch. If no
		// dialog is shown, the cast below gets an earlier dialog or null.
		activity.listView.getOnItemLongClickListener()
				.onItemLongClick(activity.listView, row(activity, position), position, position);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the messages the button posted, such as the dialog's dismissal and any list
		// update.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherListsOneRowPerSavedVideo() throws Exception {
		FolderActivity activity = launch("a.mp4", "b.mp4");

		assertEquals(2, activity.listView.getAdapter().getCount());
		// Compared as sets, because the order in which the directory lists its files is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("a.mp4", "b.mp4")),
				new HashSet<>(Arrays.asList(label(activity, 0), label(activity, 1))));
		ImageView image = (ImageView) row(activity, 0).findViewById(R.id.slide);
		assertEquals(R.drawable.play, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void missingOrEmptyFolderShowsFirstlyCreateAndNoRows() throws Exception {
		String message = RuntimeEnvironment.getApplication().getString(R.string.firstly_create);

		// First case: no names are given, so the folder does not exist. Second case: the folder
		// exists but is empty. The toast is reset in between so that the second check sees a new
		// toast.
		assertEquals(0, launch().listView.getAdapter().getCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		folder().mkdirs();
		assertEquals(0, launch().listView.getAdapter().getCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingRowOpensItsVideoAsKept() throws Exception {
		FolderActivity activity = launch("a.mp4", "b.mp4");
		click(activity.listView, 1);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), started.getComponent().getClassName());
		// Uses the row's own label rather than "b.mp4", since row order follows the directory
		// listing.
		assertEquals(new File(folder(), label(activity, 1)).getPath(), started.getStringExtra("path"));
		// The default 1 differs from the expected 2, so a missing extra fails. VideoPlayerTest
		// shows that 2 is the value that keeps the file on leaving.
		assertEquals(2, started.getIntExtra("value", 1));
	}

	@Test
	public void okDeletesFileAndRowAndLaterRowsStillOpenTheirFiles() throws Exception {
		FolderActivity activity = launch("a.mp4", "b.mp4", "c.mp4");
		List<String> before = new ArrayList<>();
		for (int i = 0; i < 3; i++) before.add(label(activity, i));

		AlertDialog dialog = longPress(activity, 1);
		assertEquals(activity.getString(R.string.deleted), shadowOf(dialog).getMessage().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertFalse(new File(folder(), before.get(1)).exists());
		assertEquals(2, activity.listView.getAdapter().getCount());
		// After the middle row goes, the former third row must sit at position 1 and open its own
		// file. This fails if the activity's path list and the adapter are not shifted together.
		assertEquals(before.get(2), label(activity, 1));
		click(activity.listView, 1);
		assertEquals(new File(folder(), before.get(2)).getPath(),
				shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
	}

	@Test
	public void cancelKeepsAndFileGoneShowsNotExist() throws Exception {
		FolderActivity activity = launch("a.mp4");
		File file = new File(folder(), "a.mp4");

		press(longPress(activity, 0), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		assertEquals(1, activity.listView.getAdapter().getCount());

		// The file is removed behind the activity's back while its row stays, so confirming the
		// delete hits a file that no longer exists.
		file.delete();
		press(longPress(activity, 0), AlertDialog.BUTTON_POSITIVE);
		assertEquals("not exist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backImageAndBackKeyFinish() throws Exception {
		FolderActivity activity = launch("a.mp4");
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());

		// A new activity is launched because the first one is already finishing.
		activity = launch("a.mp4");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getVideoFrameReturnsFrameOrNull() {
		String path = new File(folder(), "a.mp4").getPath();
		Bitmap frame = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		// The shadow keys metadata and frames by path string, so a.mp4 is never created on disk.
		// The frame exists only at 500000 microseconds, and none.mp4 has nothing registered, so
		// null is expected for it.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "80");
		ShadowMediaMetadataRetriever.addFrame(path, 500000, frame);

		Bitmap thumbnail = FolderActivity.getVideoFrame(path);
		assertEquals(100, thumbnail.getWidth());
		assertEquals(80, thumbnail.getHeight());
		assertNull(FolderActivity.getVideoFrame(new File(folder(), "none.mp4").getPath()));
	}

	@Test
	public void deleteFolderRemovesEverythingBelow() throws Exception {
		// A nested folder holding a file checks that deletion recurses, since File.delete cannot
		// remove a directory that still has entries.
		File sub = new File(folder(), "sub");
		sub.mkdirs();
		new File(folder(), "a.mp4").createNewFile();
		new File(sub, "b.mp4").createNewFile();

		FolderActivity.deleteFolder(folder());
		assertFalse(folder().exists());
	}
}
