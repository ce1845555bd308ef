/*
 * Drives the app from launch through AppRunner and its local server. It covers the home carousel
 * and buttons, pull-to-refresh and paged news loading, the topic screen, and the web page screen
 * with its share, save, back and file-chooser handling. Each test gets a fresh AppRunner in setUp
 * with the licence property set, and tearDown stops it. Helpers chain the navigation: home()
 * launches and waits for the first data load, topic() and web() reach their screens from there,
 * and open() taps a view, records which fragment opened with what arguments, then goes back. All
 * waiting goes through until(), which fails the test after 15 seconds.
 */
package com.velderex.facewin;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.fragments.*;
import com.velderex.facewin.tasks.HomeDataLoader;
import com.velderex.facewin.util.FileUtils;
import com.velderex.facewin.views.InfiniteViewPager;
import com.velderex.standin.StandInServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5, jobs 1-4: home page, news, topic, web page and back, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTopicWebTest {
    /**
     * Owns the server whose request log the tests read; rebuilt for every test.
     */
    AppRunner r;
    /**
     * Set by home(); web() uses it being null to decide whether to launch.
     */
    MainActivity a;
    /**
     * The server's address, stripped from recorded arguments so expectations hold on any port.
     */
    String base;

    @Before
    public void setUp() throws Exception {
        // Set before the runner is built, so the app starts with the face engine licensed.
        System.setProperty("mdlproc.licensed", "true");
        r = new AppRunner();
        base = r.server.getBaseUrl();
    }

    @After
    public void tearDown() {
        r.stop();
    }

    @Test
    public void homeCarouselAndButtonsOpenByTypeAndBadgesGo() throws Exception {
        InfiniteViewPager pager = v(home(), R.id.viewpager);
        ViewGroup dots = v(main(), R.id.page_num);
        // One dot per carousel page: eight pages.
        assertEquals(8, dots.getChildCount());
        // Waits for the carousel's own advance to real page 1, then checks that dot 1 shows the
        // selected drawable.
        until(() -> pager.getRealCurrentItem() == 1);
        assertEquals(R.drawable.cycle_page_num_p, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        // Key paging asks for the next position; it stays in the first round past the offset.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // With eight pages and an offset of 8 * 100 = 800, real page 1 sits at 801, so the next
        // key step lands on 802, real page 2.
        assertEquals(8 * 100 + 2, pager.getCurrentItem());
        // The badge on btn5 shows at start and must be gone after btn5 is opened once in the loop
        // below.
        assertEquals(View.VISIBLE, v(v(main(), R.id.btn5), R.id.image_new).getVisibility());
        List<String> opened = new ArrayList<>();
        // Opens each of the eight carousel pages, then six buttons and the setting entry: fifteen
        // records, in the order of the expected list.
        for (int i = 0; i < 8; i++) {
            opened.add(open(page(i)));
        }
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.setting}) {
            opened.add(open(v(main(), id)));
        }
        // Each record is the fragment's simple name without "Fragment", followed by its arguments
        // sorted by key, as built by open().
        assertEquals(Arrays.asList("Web{url=/pages/news.html?id=0}", "Web{url=/pages/promo.html}",
                "SelectPic{change_type=1, man_id=101, template_id=1101}", "UploadInfo{}",
                "SelectPic{change_type=3, hair_type_id=301, template_id=3101}",
                "SelectPic{change_type=4, style_type_id=401, template_id=4101}", "Topic{topic_id=1}",
                "SelectPic{change_type=5, template_id=501}",
                "SelectMan{}", "SelectPic{change_type=2, template_id=0}",
                "SelectPic{change_type=3, hair_type_id=-1, template_id=0}",
                "SelectPic{change_type=4, style_type_id=-1, template_id=0}", "SelectManForKids{}",
                "Web{url=/pages/news.html}", "Setting{}"), opened);
        assertEquals(View.INVISIBLE, v(v(main(), R.id.btn5), R.id.image_new).getVisibility());
    }

    @Test
    public void homePullReloadsNewsSnapsInAndLoadsMoreUntilAnEmptyPage() throws Exception {
        home();
        // Changes the first button's title in the served home page, so the reload after the pull
        // becomes visible.
        serve("home_page.json", "换明星脸", "换明星脸 2");
        pull(v(main(), R.id.refresh_layout));
        until(() -> "换明星脸 2".equals(text(v(v(main(), R.id.btn1), R.id.text_name))));
        // One request at launch, one from the pull.
        assertEquals(2, r.server.getHits("/api200/home/page").size());
        assertFalse(((SwipeRefreshLayout) v(main(), R.id.refresh_layout)).isRefreshing());

        Fragment news = main().getChildFragmentManager().getFragments().get(0);
        RecyclerView list = v(news, R.id.recyclerview);
        assertEquals(5, list.getAdapter().getItemCount());
        // Drags up 200 px from 90% of the height so the layout scrolls and the news header fades
        // fully in.
        drag(v(main(), R.id.scroll_layout), 0.9f, -200);
        until(() -> v(news, R.id.header_bar).getAlpha() >= 1f);
        assertEquals(View.INVISIBLE, v(main(), R.id.text_tip).getVisibility());
        // Each pass scrolls to the last row and nudges it to load a page. Two ad requests at
        // offset 0 already exist, so n starts at 3. The count is capped at 5 because the fifth
        // answer is empty and ends loading: n = 6 still expects 5.
        for (int n = 3; n <= 6; n++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppRunner.idle(300);
            list.smoothScrollBy(0, 30);
            final int hits = Math.min(n, 5);
            until(() -> r.server.getHits("/api/home/ad").size() == hits);
        }
        // Extra idle time, so any sixth request would appear before the offsets are compared.
        AppRunner.idle(500);
        assertEquals(Arrays.asList("0", "0", "4", "8", "10"),
                r.server.getHits("/api/home/ad").stream().map(h -> h.query.get("offset")).collect(Collectors.toList()));
        // The "no more" text must be the last visible text once loading has stopped.
        until(() -> AppRunner.visibleTexts(list).endsWith(a.getString(R.string.views_news_no_more) + " |"));
        list.scrollToPosition(3);
        AppRunner.idle(300);
        // Row 3 of the news list opens topic 2.
        assertEquals("Topic{topic_id=2}", open(list.findViewHolderForAdapterPosition(3).itemView));
        v(news, R.id.home_btn).performClick();
        // The home button scrolls the whole layout back to the top.
        until(() -> v(main(), R.id.scroll_layout).getScrollY() == 0);
    }

    @Test
    public void topicLoadsRefreshesAndOpensLikeTheCarousel() throws Exception {
        RecyclerView list = v(topic(), R.id.recyclerview);
        until(() -> AppRunner.visibleTexts(list).contains("和 Adam 换脸、换发型、换造型。"));
        // The topic title comes from topic 1's data, which carousel page 6 opens.
        assertEquals("Adam 专题", text(v(top(), R.id.text_title)));
        pull(v(top(), R.id.refresh_layout));
        // The pull makes a second request for topic 1, and the spinner must stop afterwards.
        until(() -> r.server.getHits("/api/topic/1").size() == 2
                && !((SwipeRefreshLayout) v(top(), R.id.refresh_layout)).isRefreshing());
        list.scrollToPosition(3);
        AppRunner.idle(300);
        // The second image inside row 3 opens the same kind of template screen as the carousel's
        // style page, with template 4102.
        assertEquals("SelectPic{change_type=4, style_type_id=401, template_id=4102}",
                open(v(list.findViewHolderForAdapterPosition(3).itemView, R.id.image2)));
    }

    @Test
    public void unknownTopicAnswersAnError() throws Exception {
        // Points the carousel's topic at id 9, which the server does not know.
        serve("home_page.json", "\"topicID\": 1", "\"topicID\": 9");
        TopicFragment topic = topic();
        until(() -> "专题不存在".equals(said()));
        RecyclerView list = v(topic, R.id.recyclerview);
        // The list is left holding a single error row.
        assertEquals(1, list.getAdapter().getItemCount()); // the error row
        assertEquals("", text(v(topic, R.id.text_title)));
    }

    @Test
    public void webPageLoadsSharesCopiesAndSavesPictures() throws Exception {
        WebFragment page = web();
        WebView web = v(page, R.id.webview);
        View bar = v(page, R.id.header_progressbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Sets the load progress to 40%.
        chrome.onProgressChanged(web, 40);
        Bitmap shot = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shot)); // 40% of the bar is drawn
        // At 40% the pixel at 30% of the width lies in the filled part and the one at 60% does
        // not; for a 1000 px bar those are x = 300 and x = 600.
        assertNotEquals(shot.getPixel(bar.getWidth() * 3 / 10, 0), shot.getPixel(bar.getWidth() * 6 / 10, 0));
        chrome.onReceivedTitle(web, "新鲜事");
        // Finishing the page sets the received title and hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals("新鲜事", text(v(page, R.id.text_title)));
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Sharing to the chat app reports that it is not installed; "more" copies the page address
        // instead.
        assertEquals(a.getString(R.string.share_not_install_wechat), share(page, R.id.share_wechat));
        assertEquals(a.getString(R.string.copy_result_success), share(page, R.id.share_more));
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals(base + "/pages/news.html", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Reports a long-press on an image with this address; the listener opens a save dialog
        // whose right button confirms.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "/files/news.jpg"));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        until(() -> a.getString(R.string.save_pic_successful_tip).equals(said()));
        // Exactly one picture file must have been saved.
        assertEquals(1, FileUtils.getPicturesDir().list().length);
    }

    @Test
    public void backAsksTheTopWebPageThroughItsHistoryThenCloses() throws Exception {
        WebFragment page = web();
        WebView web = v(page, R.id.webview);
        shadowOf(web).pushEntryToHistory(web.getUrl()); // Robolectric's web view keeps no history itself
        // The link to the promo page is followed both as a URL override and as a history entry, so
        // there is a page to go back from.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/pages/promo.html");
        shadowOf(web).pushEntryToHistory(base + "/pages/promo.html");
        // Back steps the web history rather than closing: the page stays on top, returns to news,
        // and shows its close button.
        a.onBackPressed();
        AppRunner.idle(300);
        assertSame(page, top());
        assertEquals(base + "/pages/news.html", web.getUrl());
        assertEquals(View.VISIBLE, v(page, R.id.close_btn).getVisibility());
        // The close button pops the web page regardless of history.
        v(page, R.id.close_btn).performClick();
        until(() -> top() == main());
        // A fresh web page with no extra history closes on the first back press.
        web();
        a.onBackPressed();
        until(() -> top() == main());
    }

    @Test
    public void webErrorHidesShareUntilTheNextPageAndTheChooserIsAnswered() throws Exception {
        WebFragment page = web();
        WebView web = v(page, R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error on the current page, then its finish, must hide the share button.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down", web.getUrl());
        client.onPageFinished(web, web.getUrl());
        assertEquals(View.INVISIBLE, v(page, R.id.share_btn).getVisibility());

        List<String> chosen = new ArrayList<>();
        // Records each chooser answer as Arrays.toString of the returned array.
        ValueCallback<Uri[]> answer = uris -> chosen.add(Arrays.toString(uris));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        // The second chooser is left unanswered; navigating away must answer it with null, which
        // records as "null".
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null);
        client.shouldOverrideUrlLoading(web, base + "/pages/promo.html");
        assertEquals(Arrays.asList("[content://pics/1]", "null"), chosen);
        // A later page that finishes without error shows the share button again.
        client.onPageFinished(web, base + "/pages/promo.html");
        assertEquals(View.VISIBLE, v(page, R.id.share_btn).getVisibility());
    }

    MainFragment home() throws Exception {
        a = r.launchToHome();
        // Loading is over once the loader has no instance and the first ad request has reached the
        // server.
        until(() -> HomeDataLoader.peekInstance() == null && !r.server.getHits("/api/home/ad").isEmpty());
        AppRunner.idle(500);
        return main();
    }

    Fragment top() {
        return AppRunner.top(a);
    }

    MainFragment main() {
        // The home screen is found by its fragment tag, not by position on the stack.
        return (MainFragment) a.getSupportFragmentManager().findFragmentByTag("Main");
    }

    /** The carousel's page i, brought into view. */
    View page(int i) throws Exception {
        ViewPager pager = v(main(), R.id.viewpager);
        pager.setCurrentItem(i);
        AppRunner.idle(200);
        for (int c = 0; ; c++) {
            if (((IndexSet) pager.getChildAt(c).getTag()).second == i) {
                return pager.getChildAt(c);
            }
        }
    }

    TopicFragment topic() throws Exception {
        home();
        // Carousel page 6 is the one that opens topic 1.
        page(6).performClick();
        until(() -> top() instanceof TopicFragment);
        return (TopicFragment) top();
    }

    WebFragment web() throws Exception {
        // Reuses an app that is already running, so a test can open a second web page after
        // closing the first.
        if (a == null) {
            home();
        }
        // btn6 opens the news page; the wait below also requires the web view to have reached that
        // address.
        v(main(), R.id.btn6).performClick();
        until(() -> top() instanceof WebFragment
                && (base + "/pages/news.html").equals(((WebView) v(top(), R.id.webview)).getUrl()));
        return (WebFragment) top();
    }

    /** Taps the view, names the screen it opens with its arguments, then goes back. */
    String open(View view) throws Exception {
        view.performClick();
        // Waits until a screen other than home is on top and resumed.
        until(() -> top() != null && top().isResumed() && top() != main());
        Fragment shown = top();
        Map<String, Object> args = new TreeMap<>();
        // A fragment without arguments records as "{}".
        Bundle b = shown.getArguments() == null ? new Bundle() : shown.getArguments();
        for (String key : b.keySet()) {
            // The "data" argument is left out of the record.
            if (!key.equals("data")) {
                // Removing the base address turns base + "/pages/promo.html" into
                // "/pages/promo.html".
                args.put(key, String.valueOf(b.get(key)).replace(base, ""));
            }
        }
        // Going back and waiting for a different resumed top lets the next open() start from the
        // screen the tap came from.
        a.onBackPressed();
        until(() -> top() != shown && top() != null && top().isResumed());
        // For example a WebFragment with that URL records as "Web{url=/pages/promo.html}".
        return shown.getClass().getSimpleName().replace("Fragment", "") + args;
    }

    /** Picks an entry of the web page's share menu and returns what the app says. */
    String share(WebFragment page, int entry) throws Exception {
        // Fails early if the share button is hidden, since the menu would not open.
        assertEquals(View.VISIBLE, v(page, R.id.share_btn).getVisibility());
        v(page, R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        AppRunner.idle(200);
        return said();
    }

    /**
     * Sends one down, ten moves 16 ms apart and an up at 200 ms, starting at x mid-width and y a
     * fraction "at" of the height. With dy = 300 the moves go 30 px at a time, ending 300 px
     * lower.
     */
    void drag(View v, float at, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() * at;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Pulls the list down. Robolectric runs view animations without the draw pass that calls
     *  View.onAnimationEnd, so the spinner's end (which starts the refresh) is delivered here. */
    void pull(ViewGroup refresh) throws Exception {
        drag(refresh, 0.6f, 300);
        AppRunner.idle(600);
        // onAnimationEnd is not public, so it is reached through reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            // Only the spinner children, matched by simple class name, get the call.
            if (refresh.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    /** Serves a changed copy of a data file from the stand-in's work folder. */
    void serve(String name, String from, String to) throws Exception {
        // The server's work folder is a private field, read through reflection.
        Field work = StandInServer.class.getDeclaredField("workDir");
        work.setAccessible(true);
        // Always starts from the untouched file, so a second call replaces the first change rather
        // than adding to it.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), UTF_8);
        Files.write(new File((File) work.get(r.server), name).toPath(), text.replace(from, to).getBytes(UTF_8));
    }

    String said() {
        // Reads the toast text whether or not it is still showing.
        return text(a.findViewById(R.id.text_toast));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T v(Object in, int id) {
        // The caller's target type is only cast at assignment, so a wrong type fails there with
        // ClassCastException.
        return (T) (in instanceof Fragment ? ((Fragment) in).getView() : (View) in).findViewById(id);
    }

    static void until(Callable<Boolean> cond) throws Exception {
        // Polls the condition for up to 15 seconds and fails the test if it never holds.
        assertTrue(AppRunner.waitFor(cond, 15000));
    }
}
