/*
 * Robolectric tests that drive the settings screen ActSetting through its views and check what
 * ends up in shared preferences, the shadow AlarmManager and NotificationManager, toasts and the
 * Realm tables. The sync helper starts a local HTTP server, sets the d2jp.api system property to
 * its address and clicks the refresh-words button, then polls the main looper until the Volley
 * queue reports a finished request or the screen closes. Realm row counts are compared before and
 * after, because rows stored by other tests are not cleared here.
 */
package me.valvabex.djp.n2;

import static me.valvabex.djp.n2.util.Utils.getValue;
import static me.valvabex.djp.n2.util.Utils.put;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;

import me.valvabex.djp.n2.model.Lesson;
import me.valvabex.djp.n2.model.Word;
import me.valvabex.djp.n2.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActSettingTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadow that records alarms set through AlarmManager, so tests can read trigger
     * time, interval and PendingIntent.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mContext.getSystemService(AlarmManager.class));
    private String mHeader;
    private boolean mFinished;

    private ActSetting open() {
        ActSetting activity = Robolectric.buildActivity(ActSetting.class).setup().get();
        // Runs posted main-thread work before the caller inspects the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void openingRestoresStoredChoices() {
        put(mContext, "PREF_NOTI_TIME", "21:30");
        put(mContext, "PREF_SET_AUTO_FLIP", false);
        ActSetting activity = open();
        assertEquals("21:30", activity.<Button>findViewById(R.id.btn_time_act_setting).getText().toString());
        assertFalse(activity.<Switch>findViewById(R.id.sw_auto_flip_act_setting).isChecked());
        assertTrue(activity.<Switch>findViewById(R.id.sw_noti_act_setting).isChecked());
        // With PREF_CNT_DONE unset the refresh button is disabled; storing 1000 and reopening must
        // enable it.
        assertFalse(activity.findViewById(R.id.btn_refesh_words_act_setting).isEnabled());
        put(mContext, "PREF_CNT_DONE", 1000);
        assertTrue(open().findViewById(R.id.btn_refesh_words_act_setting).isEnabled());
    }

    @Test
    public void pickingPortalStoresIt() {
        open().<Spinner>findViewById(R.id.spn_portal_act_setting).setSelection(1);
        // Lets the spinner's selection callback run before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, getValue(mContext, "PREF_WORD_PORTAL", 0));
        assertEquals(1, open().<Spinner>findViewById(R.id.spn_portal_act_setting).getSelectedItemPosition());
    }

    @Test
    public void switchesStoreTheirPreferences() {
        ActSetting activity = open();
        // Notifications start on, so the first click turns them off and the second back on; the
        // default !on makes a missing write fail, and the time button must follow the switch.
        for (boolean on : new boolean[] {false, true}) {
            activity.findViewById(R.id.sw_noti_act_setting).performClick();
            assertEquals(on, getValue(mContext, "PREF_SET_NOTI", !on));
            assertEquals(on, activity.findViewById(R.id.btn_time_act_setting).isEnabled());
        }
        int[] ids = {R.id.sw_auto_flip_act_setting, R.id.sw_auto_sound_act_setting, R.id.sw_quiz_sound_act_setting};
        String[] keys = {"PREF_SET_AUTO_FLIP", "PREF_SET_AUTO_SOUND", "PREF_SET_QUIZ_SOUND"};
        // The other switches must start checked, since one click each has to store false; the
        // default true makes a missing write fail.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(ids[i]).performClick();
            assertFalse(getValue(mContext, keys[i], true));
        }
    }

    @Test
    public void pickingTimeSchedulesDailyReminder() throws Exception {
        Utils.refreshAlarm(mContext);
        // With no time stored, refreshAlarm returns early and nothing is scheduled.
        assertNull(mAlarms.peekNextScheduledAlarm());
        Button btnTime = open().findViewById(R.id.btn_time_act_setting);
        btnTime.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(7, 5);
        // The positive button hands 7:05 to the screen's listener, which must store it zero-padded
        // as "07:05".
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // A second setRepeating with the same PendingIntent replaces the first, so exactly one
        // alarm is expected either way.
        Utils.refreshAlarm(mContext);
        assertEquals("07:05", getValue(mContext, "PREF_NOTI_TIME", ""));
        assertEquals("07:05", btnTime.getText().toString());
        assertEquals(1, mAlarms.getScheduledAlarms().size());
        long at = mAlarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Formatted in the default time zone, as refreshAlarm's Calendar was, so it reads 07:05
        // whether the trigger falls today or tomorrow.
        assertEquals("07:05", new SimpleDateFormat("HH:mm").format(at));
        assertTrue(at > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, mAlarms.peekNextScheduledAlarm().getIntervalMs());

        for (boolean on : new boolean[] {false, true}) {
            put(mContext, "PREF_SET_NOTI", on);
            // Sending the alarm's PendingIntent delivers the broadcast to AlarmReceiver; with
            // PREF_SET_NOTI false it returns early, so the notification count goes 0, then 1.
            mAlarms.peekNextScheduledAlarm().operation.send();
            ShadowLooper.idleMainLooper();
            assertEquals(on ? 1 : 0, shadowOf(mContext.getSystemService(NotificationManager.class)).size());
        }
    }

    /**
     * Builds one lesson as single-quoted JSON-like text whose lesson and word share the given id.
     */
    private static String lesson(int id) {
        return "{'id':" + id + ",'is_done':true,'is_test_done':false,'is_achieved':false,'word':{'id':" + id
                + ",'kanji':'水','spelling':'みず','meaning':'물','degree':{'name':'N2'},'part':{'name':'명사'}}}";
    }

    private ActSetting sync(int uid, int resultCode, String lessons) throws Exception {
        byte[] body = ("{'result_code':" + resultCode + ",'result_msg':'m','lessons':[" + lessons + "]}").getBytes("UTF-8");
        // Port 0 lets the OS pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d2jp/api/lessons/", exchange -> {
            // The app must send "uid;token" in d2user; the field stays null when no request
            // arrives.
            mHeader = exchange.getRequestHeaders().getFirst("d2user");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("d2jp.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        put(mContext, "PREF_UID", uid);
        // uid 0 gets an empty token, the no-account case.
        put(mContext, "PREF_TOKEN", uid > 0 ? "tok" : "");
        mFinished = false;
        // The listener sees every event of the shared queue and sets mFinished on the first
        // REQUEST_FINISHED; listeners from earlier sync calls stay registered.
        MainApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                mFinished |= event == RequestQueue.RequestEvent.REQUEST_FINISHED);
        ActSetting activity = open();
        activity.findViewById(R.id.btn_refesh_words_act_setting).performClick();
        // Volley's network work runs off the main looper, so this polls up to 200 times 25 ms,
        // about 5 seconds, idling the looper each pass so the response callback can run.
        for (int i = 0; i < 200 && !mFinished && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        server.stop(0);
        return activity;
    }

    private long rows() {
        Realm realm = Realm.getInstance(mContext);
        // Packs both counts into one number, lessons in thousands: 2 lessons and 2 words add 2002.
        return realm.where(Lesson.class).count() * 1000 + realm.where(Word.class).count();
    }

    @Test
    public void syncStoresLessonsAndWordsOnce() throws Exception {
        long before = rows();
        // Syncing the same lessons twice must give +2002 both times, because rows are keyed by id
        // and the second pass replaces rather than adds.
        for (int i = 0; i < 2; i++) {
            sync(7, 100, lesson(1) + "," + lesson(2));
            assertEquals("단어장 동기화가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
            assertEquals("7;tok", mHeader);
            assertEquals(before + 2002, rows());
        }
    }

    @Test
    public void failedResultOrNoAccountClosesScreenStoringNothing() throws Exception {
        long before = rows();
        // uid 0 closes the screen with the account error before any request, so no header reaches
        // the server.
        assertTrue(sync(0, 100, lesson(801)).isFinishing());
        assertEquals("계정 권한이 올바르지 않습니다. 앱을 다시 실행해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(mHeader);
        // A result_code other than 100, here 500, also closes the screen with the
        // connection-failure toast.
        assertTrue(sync(7, 500, lesson(802)).isFinishing());
        assertEquals("서비스 접속에 실패했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows());
    }

    @Test
    public void lessonMissingFieldRollsBackBatch() throws Exception {
        long before = rows();
        // Lesson 902 lacks is_achieved, so parsing fails after 901 may already be written;
        // unchanged counts prove the whole batch was rolled back.
        sync(7, 100, lesson(901) + "," + lesson(902).replace("'is_achieved':false,", ""));
        // Shows the response did arrive, so unchanged counts are not just a timeout.
        assertTrue(mFinished);
        assertEquals(before, rows());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
