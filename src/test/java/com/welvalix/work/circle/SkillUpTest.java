/*
 * Robolectric tests for the skill-up screens against a TestBackend: the video lists, the player,
 * the exams and the exam results. from taps a SkillUpActivity button, follows the screen it starts
 * and lets that screen's request finish. The list and exam helpers read texts from laid-out
 * children. page finds an exam page by its "n/total" label, because the pager's children are not
 * kept in question order. Each exam test answers through answer and then checks the toast, the
 * result screen or the record the backend stored.
 */
package com.welvalix.work.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.ui.skillup.ExamActivity;
import com.welvalix.work.ui.skillup.ExamResultActivity;
import com.welvalix.work.ui.skillup.MovieListActivity;
import com.welvalix.work.ui.skillup.SkillUpActivity;
import com.welvalix.work.ui.skillup.VideoPlayerActivity;
import com.welvalix.work.videoplayer.JCVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.welvalix.work.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Skill videos and playback, exams and their result. */
@RunWith(RobolectricTestRunner.class)
public class SkillUpTest {
    Backend backend;
    final Phone phone = new Phone();

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    /** The skill-up screen's button, and the screen it starts after its request. */
    Activity from(SkillUpActivity skillUp, int button) {
        Phone.tap(skillUp, button);
        // follow returns the screen the tap started, and the extra 2000 ms lets that screen's
        // request finish.
        Activity next = phone.follow(1000);
        Phone.run(2000);
        return next;
    }

    static List<String> videos(MovieListActivity list) {
        RecyclerView rv = list.findViewById(R.id.rv_list);
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so the result lists the rows currently on screen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Rows without a title, such as the empty view, are left out.
            if (row.findViewById(R.id.tv_title) == null) continue;
            out.add(((TextView) row.findViewById(R.id.tv_title)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_count)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.tv_date)).getText());
        }
        return out;
    }

    @Test
    public void skillVideosPlayAndCountTheVisit() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        SkillUpActivity skillUp = phone.open(SkillUpActivity.class, null);
        MovieListActivity shelves = (MovieListActivity) from(skillUp, R.id.sp1);
        assertEquals("[货架层板调平与验收|已经播放次数：12|2017-10-08 更新, 货架立柱与横梁的安装|已经播放次数：35|2017-09-12 更新]",
                videos(shelves).toString());
        // The pull-to-refresh spinner must be off once the first load ends.
        assertFalse(((SwipeRefreshLayout) shelves.findViewById(R.id.swipeLayout)).isRefreshing());

        Phone.tapRow((RecyclerView) shelves.findViewById(R.id.rv_list), 0);
        // Tapping a video starts the player with its title and URL. The list then counts the play
        // and reloads, so 12 plays become 13.
        Intent play = shadowOf(shelves).getNextStartedActivity();
        assertEquals("货架层板调平与验收", play.getStringExtra("title"));
        Phone.run(2000);
        assertEquals("the visit is counted and the list reloaded", "货架层板调平与验收|已经播放次数：13|2017-10-08 更新", videos(shelves).get(0));

        VideoPlayerActivity player = phone.open(VideoPlayerActivity.class, play);
        VideoView video = player.findViewById(R.id.jc_video);
        // The player hands the intent's URL to the VideoView as its path.
        assertEquals(play.getStringExtra("url"), shadowOf(video).getVideoPath());
        assertTrue(play.getStringExtra("url").endsWith(".mp4"));
        JCVideoPlayer jc = player.findViewById(R.id.videoplayer);
        // State 0 before preparation, 2 once onPrepared fires; on completion the player finishes
        // its screen.
        assertEquals("preparing", 0, jc.getCURRENT_STATE());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals("playing", 2, jc.getCURRENT_STATE());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue("the player closes at the end", player.isFinishing());

        // another worker's plays show on refresh
        synchronized (backend) {
            // The backend's first video is the list's second row, so the changed count shows at
            // index 1 after the refresh.
            backend.data().getAsJsonObject("skillUp").getAsJsonArray("videos").get(0).getAsJsonObject().addProperty("playAmount", 40);
        }
        // onRefresh is called directly, as a pull-down would, and 2000 ms lets the reload finish.
        shelves.onRefresh();
        Phone.run(2000);
        assertEquals("货架立柱与横梁的安装|已经播放次数：40|2017-09-12 更新", videos(shelves).get(1));

        MovieListActivity shops = (MovieListActivity) from(skillUp, R.id.sp2);
        assertEquals("[门头标志牌的固定方法|已经播放次数：8|2017-10-15 更新]", videos(shops).toString());
        MovieListActivity electric = (MovieListActivity) from(skillUp, R.id.sp3);
        assertEquals("电工安全", ((TextView) electric.findViewById(R.id.base_title)).getText().toString());
        assertTrue(videos(electric).isEmpty());
        // With no videos, the RecyclerView's first child holds the empty view as its own first
        // child.
        View empty = ((android.view.ViewGroup) ((RecyclerView) electric.findViewById(R.id.rv_list)).getChildAt(0)).getChildAt(0);
        assertTrue("no videos: the empty view", empty.isShown());
        assertEquals("暂无数据", ((TextView) empty).getText().toString());
    }

    /** The exam page showing question i (0-based). */
    static View page(ExamActivity exam, int i) {
        ViewPager pager = exam.findViewById(R.id.viewpager);
        // The ViewPager keeps only some pages as children, in no fixed order. For i = 1 the page
        // whose label starts with "2/" is returned, and a page that is not laid out throws.
        for (int c = 0; c < pager.getChildCount(); c++) {
            View p = pager.getChildAt(c);
            if (((TextView) p.findViewById(R.id.tv_order)).getText().toString().startsWith((i + 1) + "/")) return p;
        }
        throw new AssertionError("no page " + i);
    }

    static void answer(ExamActivity exam, int question, int option) {
        // Options 0 to 3 map to the four answer views, so option 1 is answer B.
        int[] ids = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};
        Phone.tap(page(exam, question).findViewById(ids[option]));
        // Answering may move the pager or send the answers, so time is run before the next step.
        Phone.run(1000);
    }

    @Test
    public void examSubmitsWhenAllAreAnsweredAndShowsTheResult() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        SkillUpActivity skillUp = phone.open(SkillUpActivity.class, null);
        ExamActivity exam = (ExamActivity) from(skillUp, R.id.ks1);
        View first = page(exam, 0);
        assertEquals("1/3|1、货架立柱安装前首先应做什么？|A、直接拧紧螺丝|D、先贴标签", text(first, R.id.tv_order) + "|"
                + text(first, R.id.tv_title) + "|" + text(first, R.id.tv_opt1) + "|" + text(first, R.id.tv_opt4));
        // Answering a question moves the pager to the next one.
        answer(exam, 0, 1);
        assertEquals(1, ((ViewPager) exam.findViewById(R.id.viewpager)).getCurrentItem());
        answer(exam, 1, 0);
        answer(exam, 2, 3);
        // The third answer completes the exam and submits it.
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        ExamResultActivity result = (ExamResultActivity) phone.follow(1000);
        // Two of three answers are right (B, A, then D where C was correct), and 2/3 of 100 rounds
        // to 67, which passes.
        assertEquals("67分|恭喜您，考核通过", text(result.getWindow().getDecorView(), R.id.tv_score) + "|"
                + text(result.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("1、正确答案B（答对）：地面不平会使货架倾斜，安装前先检查并找平地面。\n"
                + "2、正确答案A（答对）：横梁的安全销防止受力后脱出，必须逐个插好。\n"
                + "3、正确答案C（您选D）：承重以厂家标注的额定载荷为准，不得超载。", text(result.getWindow().getDecorView(), R.id.tv_tips));
        assertEquals(R.mipmap.icon_regist_suc, shadowOf(((ImageView) result.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSubmissionLeftEndsQuietlyAndOneThatFailsIsTold() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        SkillUpActivity skillUp = phone.open(SkillUpActivity.class, null);
        Phone.tap(skillUp, R.id.ks2);
        // The exam is built under an ActivityController so the test can destroy it while its
        // submission is in flight.
        ActivityController<ExamActivity> left = Robolectric.buildActivity(ExamActivity.class, Phone.nextStarted()).setup();
        Phone.run(2000);
        answer(left.get(), 0, 0);
        synchronized (backend) { // the user leaves the exam while its answers are on their way
            answer(left.get(), 1, 0);
            // The backend's monitor is still held while the screen is destroyed, so the submit
            // reply arrives after the destroy. The screen must end without failing and still show
            // the success toast.
            left.pause().stop().destroy();
        }
        Phone.run(2000);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        ExamActivity exam = (ExamActivity) from(skillUp, R.id.ks2);
        answer(exam, 0, 0);
        // With the backend stopped, the second answer's submission fails and a network error toast
        // is shown.
        backend.stop();
        answer(exam, 1, 0);
        assertEquals("网络错误，请您稍后再试~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void examWaitsForEveryAnswerAndScoresTheLastChoice() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        SkillUpActivity skillUp = phone.open(SkillUpActivity.class, null);
        ExamActivity exam = (ExamActivity) from(skillUp, R.id.ks2);
        ViewPager pager = exam.findViewById(R.id.viewpager);
        // Starts on the second question, so the first stays unanswered.
        pager.setCurrentItem(1);
        Phone.run(500);
        answer(exam, 1, 1);
        // The second choice replaces the first: answer D is marked as chosen and B is selectable
        // again.
        answer(exam, 1, 3);
        assertFalse("the changed answer is marked", page(exam, 1).findViewById(R.id.tv_answer4).isEnabled());
        assertTrue(page(exam, 1).findViewById(R.id.tv_answer2).isEnabled());
        // With one question open, the 500 ms wait starts no result screen.
        assertNull("one question is open: nothing is submitted", phone.follow(500));
        pager.setCurrentItem(0);
        Phone.run(500);
        // Answering the first question completes this two-question exam. Both final choices (A,
        // then D) are wrong, so the score is 0, below the 60 needed to pass.
        answer(exam, 0, 0);
        ExamResultActivity result = (ExamResultActivity) phone.follow(1000);
        assertEquals("0分|很遗憾，考核未通过（60分及格）", text(result.getWindow().getDecorView(), R.id.tv_score) + "|"
                + text(result.getWindow().getDecorView(), R.id.tv_name));
        assertEquals(R.mipmap.icon_login_fail, shadowOf(((ImageView) result.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        // The backend's first stored record holds the exam's skill type, the score 0 and the
        // failed mark.
        JsonObject record = backend.data().getAsJsonObject("skillUp").getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("2|0|false", record.get("skillType").getAsString() + "|" + record.get("score").getAsInt() + "|" + record.get("passed").getAsBoolean());
    }
}
