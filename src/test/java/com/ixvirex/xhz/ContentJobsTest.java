/*
 * Checks that each content list (news, recommendations, events, video courses) shows the backend's
 * titles in order and that tapping a row opens details with that item's title, time and HTML body.
 * Video course details also get their tabs and play/pause buttons checked. The online test and
 * book store screens are touched only lightly.
 */
package com.ixvirex.xhz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ixvirex.xhz.ui.fragment.first.activity.ActivityDetails;
import com.ixvirex.xhz.ui.fragment.first.activity.ActivityList;
import com.ixvirex.xhz.ui.fragment.first.bookstore.BookStore;
import com.ixvirex.xhz.ui.fragment.first.info.InfoDetails;
import com.ixvirex.xhz.ui.fragment.first.info.InfooList;
import com.ixvirex.xhz.ui.fragment.first.recommend.RecommendDetails;
import com.ixvirex.xhz.ui.fragment.first.recommend.RecommendList;
import com.ixvirex.xhz.ui.fragment.first.testonline.TestOnLine;
import com.ixvirex.xhz.ui.fragment.first.videoclass.VideoClass;
import com.ixvirex.xhz.ui.fragment.first.videoclass.VideoClassDetails;

import java.util.Arrays;

import org.junit.Test;

public class ContentJobsTest extends AppTestBase {

	/** Opens the second row of the list and checks the details it shows. */
	private static void secondRowOpensDetails(Activity list, int listId, Class<? extends Activity> details,
			int titleId, int timeId, int webId, String title, String time, String html) {
		// Row index 1 is the second row. The fields are asserted right after follow with no
		// waiting, so the details must already be filled when the activity's setup returns.
		clickRow(list, listId, 1);
		Activity shown = follow(list, details);
		assertEquals(title, text(shown, titleId));
		assertEquals(time, text(shown, timeId));
		// The shadow keeps the arguments of the last loadDataWithBaseURL call, and data is the
		// HTML string that was passed in.
		assertEquals(html, shadowOf((WebView) shown.findViewById(webId)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void newsListOpensItsDetails() {
		InfooList list = launch(InfooList.class);
		assertEquals(Arrays.asList("2027年成人高考报名时间公布", "自学考试新增三个专业", "寒假集训班开始招生"),
				rows(list, R.id.infolist_lv, R.id.first_info_tv1));
		secondRowOpensDetails(list, R.id.infolist_lv, InfoDetails.class, R.id.info_details_tv_title,
				R.id.info_details_tv_time, R.id.info_details_webview, "自学考试新增三个专业", "2026-12-05",
				"<p>本年度自学考试新增三个本科专业，报考人数增长15%。</p>");
	}

	@Test
	public void recommendListOpensItsDetails() {
		RecommendList list = launch(RecommendList.class);
		// rows is called twice on the same list with different view ids, to read the title and the
		// subtitle of each row.
		assertEquals(Arrays.asList("会计从业资格精品班", "教师资格证面试辅导"),
				rows(list, R.id.recommend_list_lv, R.id.first_recommend_tv2));
		assertEquals(Arrays.asList("名师授课 通过率高", "一对一模拟面试"),
				rows(list, R.id.recommend_list_lv, R.id.first_recommend_tv1));
		secondRowOpensDetails(list, R.id.recommend_list_lv, RecommendDetails.class, R.id.recommend_details_tv_title,
				R.id.recommend_details_tv_time, R.id.recommend_details_webview, "教师资格证面试辅导", "2026-11-25",
				"<p style=\"color:#6d4c41\">教师资格证面试全程辅导。</p>");
	}

	@Test
	public void activityListOpensItsDetails() {
		ActivityList list = launch(ActivityList.class);
		assertEquals(Arrays.asList("元旦公开课", "学员经验分享会"), rows(list, R.id.activity_list_lv, R.id.first_activity_tv1));
		secondRowOpensDetails(list, R.id.activity_list_lv, ActivityDetails.class, R.id.activity_details_tv_title,
				R.id.activity_details_tv_time, R.id.activity_details_webview, "学员经验分享会", "2026-12-14",
				"<p>往届优秀学员分享备考经验，通过率95%。</p>");
	}

	@Test
	public void videoCourseOpensItsDetailsTabsAndPlayer() {
		VideoClass list = launch(VideoClass.class);
		assertEquals(Arrays.asList("大学英语四级精讲", "高等数学基础", "公务员考试公开课"),
				rows(list, R.id.video_class_lv, R.id.videoclass_lv_tv));
		clickRow(list, R.id.video_class_lv, 0);
		final VideoClassDetails details = follow(list, VideoClassDetails.class);
		// The course details load in the background, so the test waits until the teacher name is
		// filled before reading anything.
		waitUntil(() -> text(details, R.id.video_class_details_tv_name).length() > 0);
		assertEquals("授课教师李明", text(details, R.id.video_class_details_tv_name));
		assertEquals("第一讲 词汇记忆法", text(details, R.id.video_class_details_tv_title));
		assertEquals("免费", text(details, R.id.video_class_details_tv_money));
		assertEquals(Arrays.asList("第一讲 词汇记忆法", "第二讲 听力技巧", "第三讲 写作模板"),
				rows(details, R.id.video_class_details_lv, R.id.video_details_lv_tv_title));

		// The three tabs swap which view is visible: tv2 shows the description, tv3 the teacher,
		// and tv1 brings back the lesson list. Each assertion checks that the tab shown before is
		// hidden again.
		click(details, R.id.video_class_details_tv2);
		assertTrue(visible(details, R.id.video_class_details_tv_class));
		assertFalse(visible(details, R.id.video_class_details_lv));
		assertEquals("本课程系统讲解大学英语四级的词汇、听力、阅读与写作。", text(details, R.id.video_class_details_tv_class));
		click(details, R.id.video_class_details_tv3);
		assertTrue(visible(details, R.id.video_class_details_tv_teacher));
		assertFalse(visible(details, R.id.video_class_details_tv_class));
		click(details, R.id.video_class_details_tv1);
		assertTrue(visible(details, R.id.video_class_details_lv));
		assertFalse(visible(details, R.id.video_class_details_tv_teacher));

		// The player and pause images replace each other on each click, so exactly one of them is
		// visible.
		assertTrue(visible(details, R.id.video_class_details_imgv_player));
		click(details, R.id.video_class_details_imgv_player);
		assertTrue(visible(details, R.id.video_class_details_imgv_pause));
		assertFalse(visible(details, R.id.video_class_details_imgv_player));
		click(details, R.id.video_class_details_imgv_pause);
		assertTrue(visible(details, R.id.video_class_details_imgv_player));
		assertFalse(visible(details, R.id.video_class_details_imgv_pause));

		// The list activity opened earlier is still usable, so row 2 is tapped there. That course
		// has a description but no lessons, and rows returns an empty list because the adapter
		// exists with no items.
		clickRow(list, R.id.video_class_lv, 2);
		final VideoClassDetails empty = follow(list, VideoClassDetails.class);
		waitUntil(() -> text(empty, R.id.video_class_details_tv_name).length() > 0);
		assertEquals("公务员考试行测与申论入门。", text(empty, R.id.video_class_details_tv_class));
		assertEquals(0, rows(empty, R.id.video_class_details_lv, R.id.video_details_lv_tv_title).size());
	}

	@Test
	public void testOnLineAndBookStore() {
		TestOnLine test = launch(TestOnLine.class);
		// With nothing to show, the test image answers with a toast saying there is no test
		// information (暂无测评信息).
		click(test, R.id.test_online_imgv);
		assertEquals("暂无测评信息", toast());
		BookStore store = launch(BookStore.class);
		click(store, R.id.book_store_imgv_return);
		assertTrue(store.isFinishing());
	}
}
