/*
 * Robolectric tests of an event's photo album and photo detail screens, on a screen made 3000dp
 * tall. Most tests create an organiser, group and event through the FragmentActivitiesTest helpers
 * and reach the album from the event's detail screen. They then check the photos on the server
 * through photos(). The gallery test inserts a MediaStore row and writes a real PNG at that row's
 * DATA path, so the picked image can be read. Further tests check page indicators, delete
 * permission, the picker's returned result and the row layout of ActivitiesImageDetailsAdapter.
 */
package com.weltefen.activity.activities.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.activity.FragmentActivitiesTest;
import com.weltefen.activity.HomeActivity;
import com.weltefen.activity.activities.ActivitiesDetailActivity;
import com.weltefen.activity.activities.ActivitiesDetailTest;
import com.weltefen.adapter.activities.details.image.ActivitiesImageDetailsAdapter;
import com.weltefen.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen: the photo grids fit on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PhotoActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	/** The album of the first event on my events tab, from its detail. */
	static PhotoActivity album(HomeActivity home) {
		ActivitiesDetailActivity detail = ActivitiesDetailTest.detail(home);
		// The image area is clicked only once it is laid out with a height above zero, that is,
		// once the event has been shown.
		Screens.waitFor("the event", () -> detail.findViewById(R.id.activities_detail_image_rel).getHeight() > 0);
		Screens.click(detail, R.id.activities_detail_image_rel);
		return Screens.next(detail, PhotoActivity.class);
	}

	/** A picture taken on the device: in the gallery (MediaStore) and in its file; returns its Uri. */
	public static Uri galleryPicture(Context context) throws IOException {
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "pic.png");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// insert returns the new row's Uri; querying its DATA column then gives the file path
		// where the picture has to be written.
		Uri chosen = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor row = context.getContentResolver().query(chosen, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		File picture = new File(row.getString(0));
		row.close();
		// The directory may not exist yet. A 60x40 PNG gives the upload real image bytes.
		picture.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return chosen;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> photos(String eventId) {
		// The event's IMG list as the server holds it, one map per photo, with fields such as
		// UPLOADER and LIKE.
		return (List<Map<String, Object>>) FragmentActivitiesTest.held(eventId).get("IMG");
	}

	static TextView indicator(ViewPager pager, int page) {
		// Reads the indicator from that page's own fragment, so each page's number can be checked
		// apart from the current page.
		Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
		return (TextView) fragment.getView().findViewById(R.id.photo_detail_indicator);
	}

	@Test
	public void iAddAPhotoFromTheGalleryLikeItAndDeleteIt() throws IOException {
		String key = FragmentActivitiesTest.key("组织者");
		// Event dated 20300101, created with no images.
		String id = FragmentActivitiesTest.event(key, FragmentActivitiesTest.group(key, "美术社"), "写生", "20300101");
		PhotoActivity album = album(FragmentActivitiesTest.eventsTab("写生"));
		Uri chosen = galleryPicture(album);
		// The add button opens a dialog whose picture choice starts an ACTION_PICK. The test
		// answers it with the gallery Uri.
		Screens.click(album, R.id.activities_photo_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_detail_picture).performClick();
		Intent pick = Screens.started(album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(album).receiveResult(pick, PhotoActivity.RESULT_OK, new Intent().setData(chosen));
		// The counter 照片(1) shows the upload arrived, and the server records the current user as
		// its UPLOADER.
		Screens.waitFor("the new photo", () -> Screens.texts(album).contains("照片(1)"));
		String me = PreferenceUtils.getInstance(album).getSettingUserID();
		assertEquals(me, photos(id).get(0).get("UPLOADER"));

		ViewGroup mine = (ViewGroup) album.findViewById(R.id.avtivities_photos_personal);
		Screens.waitFor("the grid", () -> mine.getChildCount() == 1);
		mine.getChildAt(0).performClick();
		PhotoDetailActivity photo = Screens.next(album, PhotoDetailActivity.class);
		Screens.click(photo, R.id.photo_detail_yes_button);
		// After the like, the photo's LIKE list holds exactly my id.
		Screens.waitFor("the like", () -> photos(id).get(0).get("LIKE").equals(Arrays.asList(me)));
		assertTrue(Screens.texts(photo).contains("1/1"));
		assertEquals("1", ((TextView) photo.findViewById(R.id.photo_yes_times)).getText().toString());
		Screens.click(photo, R.id.photo_detail_delete_button);
		Screens.waitFor("the deletion", () -> photos(id).isEmpty());
	}

	@Test
	public void eachPageShowsItsOwnNumberAndOnlyTheUploaderMayDelete() {
		String key = FragmentActivitiesTest.key("组织者");
		// This event carries three images, f-a, f-b and f-c, from its creation.
		String id = FragmentActivitiesTest.event(key, FragmentActivitiesTest.group(key, "书法社"), "笔会", "20300101",
				"f-a", "f-b", "f-c");
		PhotoActivity album = album(FragmentActivitiesTest.eventsTab("笔会"));
		assertTrue(Screens.texts(album).contains("照片(3)"));
		ViewGroup organisers = (ViewGroup) album.findViewById(R.id.avtivities_photos_group);
		Screens.waitFor("the grid", () -> organisers.getChildCount() == 3);
		organisers.getChildAt(1).performClick();
		PhotoDetailActivity photo = Screens.next(album, PhotoDetailActivity.class);
		ViewPager pager = (ViewPager) photo.findViewById(R.id.pager);
		// Opened on the second image, whose page reads 2/3.
		assertEquals("2/3", indicator(pager, 1).getText().toString());
		pager.setCurrentItem(0);
		// The first page's fragment may have no view until the pager moves to it, so the test
		// waits for its indicator.
		Screens.waitFor("the first page", () -> indicator(pager, 0) != null);
		assertEquals("1/3", indicator(pager, 0).getText().toString());
		// Page 1 still reads 2/3 after the move, so each page keeps its own number rather than the
		// current one.
		assertEquals("2/3", indicator(pager, 1).getText().toString());

		Screens.click(photo, R.id.photo_detail_delete_button);
		Screens.waitFor("the refusal", () -> "对不起  您没有删除权限 。".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal leaves all three photos on the server.
		assertEquals(3, photos(id).size());
	}

	@Test
	public void thePickerHandsAnImagePickedFromTheAlbumBack() {
		PhotoSelectActivity picker = Screens.launch(PhotoSelectActivity.class);
		Screens.click(picker, R.id.photo_detail_picture);
		// The picker starts the album for a result. Answering it with a media Uri must finish the
		// picker with RESULT_OK and hand back the same Uri.
		Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		shadowOf(picker).receiveResult(album, Activity.RESULT_OK, picked);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(picked.getData(), shadowOf(picker).getResultIntent().getData());
	}

	@Test
	public void aRowOfFourTakesItsLayoutFromItsOwnFirstImage() {
		ActivitiesImageDetailsAdapter rows = new ActivitiesImageDetailsAdapter();
		// Five image ids at width 1080 make two rows, and the second row's view type is expected
		// to be 0.
		rows.setData(RuntimeEnvironment.getApplication(), Arrays.asList("f1", "f2", "f3", "f4", "f5"), 1080,
				Arrays.asList("f2"));
		assertEquals(2, rows.getCount());
		assertEquals(0, rows.getItemViewType(1));
	}
}
