/*
 * Settings screen that reads and writes user preferences through Utils and can sync the lesson
 * list from the server into the local Realm store. onCreate loads each stored value into its
 * widget and attaches a listener that writes every change straight back, so no separate save step
 * exists. The refresh button sends one authenticated Volley GET, and procRefreshWordsResult writes
 * the returned words and lessons in a single Realm transaction. The Realm instance and the tagged
 * request are both released in onDestroy.
 */
package me.valvabex.djp.n2;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.valvabex.djp.n2.model.Lesson;
import me.valvabex.djp.n2.model.Word;
import me.valvabex.djp.n2.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActSetting extends AppCompatActivity {

    private Context mContext;
    private MainApplication mApplication;
    /**
     * Opened in onCreate and closed in onDestroy; shared by the lesson count check and the sync
     * transaction, so both must run while the activity is alive.
     */
    private Realm mRealm;
    private Tracker mTracker;
    /**
     * Application-wide queue; requests added here are tagged with this activity so onDestroy can
     * cancel them.
     */
    private RequestQueue mRequestQueue;

    private Button btnTimePicker;
    private Spinner spnPortal;
    private Button btnWords;

    /**
     * Runs when the user confirms the dialog and passes the chosen time on to updateNotiTime,
     * which saves it and updates the button label.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            updateNotiTime(hourOfDay, minute);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        mApplication = MainApplication.getInstance();
        mContext = this;
        mRequestQueue = mApplication.getRequestQueue();
        mTracker = mApplication.getDefaultTracker();
        mRealm = Realm.getInstance(mContext);

        mTracker.setScreenName("ActSetting");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        btnTimePicker = findViewById(R.id.btn_time_act_setting);
        btnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The false flag selects a 12-hour display; the dialog opens at the current clock
                // time, not at the saved notification time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, mTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });
        // With no saved time the default is an empty string, so the button has no label until a
        // time is picked.
        String timeString = Utils.getValue(mContext, "PREF_NOTI_TIME", "");
        btnTimePicker.setText(timeString);

        spnPortal = findViewById(R.id.spn_portal_act_setting);

        ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.array_portal)
        );

        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnPortal.setAdapter(spnAdapter);

        // The stored value is a position in the array_portal resource, defaulting to 0, the first
        // entry.
        int spnIndx = Utils.getValue(mContext, "PREF_WORD_PORTAL", 0);
        spnPortal.setSelection(spnIndx);
        spnPortal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Utils.put(mContext, "PREF_WORD_PORTAL", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        boolean isNoti = Utils.getValue(mContext, "PREF_SET_NOTI", true);
        Switch swNoti = findViewById(R.id.sw_noti_act_setting);
        swNoti.setChecked(isNoti);
        // The time button is enabled only while notifications are on, both at start and after
        // every toggle below.
        btnTimePicker.setEnabled(isNoti);
        swNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.put(mContext, "PREF_SET_NOTI", b);
                btnTimePicker.setEnabled(b);
            }
        });

        // Each toggle defaults to true when its preference has never been stored.
        boolean isAutoFlip = Utils.getValue(mContext, "PREF_SET_AUTO_FLIP", true);
        Switch swAutoFlip = findViewById(R.id.sw_auto_flip_act_setting);
        swAutoFlip.setChecked(isAutoFlip);
        swAutoFlip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.put(mContext, "PREF_SET_AUTO_FLIP", b);
            }
        });

        boolean isAutoSound = Utils.getValue(mContext, "PREF_SET_AUTO_SOUND", true);
        Switch swAutoSound = findViewById(R.id.sw_auto_sound_act_setting);
        swAutoSound.setChecked(isAutoSound);
        swAutoSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.put(mContext, "PREF_SET_AUTO_SOUND", b);
            }
        });

        boolean isQuizSound = Utils.getValue(mContext, "PREF_SET_QUIZ_SOUND", true);
        Switch swQuizSound = findViewById(R.id.sw_quiz_sound_act_setting);
        swQuizSound.setChecked(isQuizSound);
        swQuizSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Utils.put(mContext, "PREF_SET_QUIZ_SOUND", b);
            }
        });

        btnWords = findViewById(R.id.btn_refesh_words_act_setting);
        // The button starts enabled only when the server-reported done count is ahead of the local
        // lesson count.
        btnWords.setEnabled(isNeedRefreshWords());
        btnWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWords();
            }
        });
    }

    /**
     * Compares the count stored in PREF_CNT_DONE with the Lesson rows in Realm; for example, 30
     * done against 25 stored returns true, and 25 against 25 returns false.
     */
    private boolean isNeedRefreshWords() {
        long cntLessons = mRealm.where(Lesson.class).count();
        long cntDone = Utils.getValue(mContext, "PREF_CNT_DONE", 0);
        return cntDone > cntLessons;
    }

    private void refreshWords() {
        // Disabled first so repeated taps cannot queue duplicate requests while one is pending.
        btnWords.setEnabled(false);
        // The defaults -1 and empty string are what is read when no account values are stored.
        final int uid = Utils.getValue(mContext, "PREF_UID", -1);
        final String token = Utils.getValue(mContext, "PREF_TOKEN", "");
        String urlStr = System.getProperty("d2jp.api", "https://api.example/") + "d2jp/api/lessons/";
        // The activity shows a toast and closes only when the uid is below 1 and the token is
        // empty at the same time.
        if(uid < 1 && token.equals("")) {
            Utils.showToast(ActSetting.this, "계정 권한이 올바르지 않습니다. 앱을 다시 실행해주세요.");
            this.finish();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.GET, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.log("result=" + response);

                // Malformed JSON, a non-success code path or a failed Realm write all end in this
                // catch and are only logged; the button stays disabled in that case.
                try{
                    JSONObject obj = new JSONObject(response);
                    procRefreshWordsResult(obj);
                } catch (Exception e) {
                    Utils.log(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.err(volleyError.getMessage());
                // The button is re-enabled only when the network request itself fails, so the user
                // can try again.
                btnWords.setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Credentials travel in one header as uid and token joined by a semicolon; uid 12
                // with token abc gives "12;abc".
                headers.put("d2user", uid + ";" + token);
                return headers;
            }
        };

        // Twenty-second timeout with zero retries, so the request is sent once and fails after
        // that wait.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        request.setTag(this);
        mRequestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity before Realm is closed, so no response
        // arrives to write into a closed instance.
        mRequestQueue.cancelAll(this);
        if(mRealm != null) {
            mRealm.close();
        }
        super.onDestroy();
    }

    /**
     * Reads result_code and result_msg; JSON access methods throw when a key is missing, which
     * propagates to the caller's catch.
     */
    private void procRefreshWordsResult(JSONObject obj) throws Exception {
        int resultCode = obj.getInt("result_code");
        String resultMsg = obj.getString("result_msg");

        // Only code 100 counts as success; any other code logs the message, shows a toast and
        // closes the screen.
        if(resultCode == 100) {

            try {
                // All lessons are written in one transaction, so either the whole list is stored
                // or none of it is.
                mRealm.beginTransaction();

                JSONArray lessonsObj = obj.getJSONArray("lessons");

                int size = lessonsObj.length();


                for(int i = 0; i < size; i++) {
                    JSONObject lessonObj = lessonsObj.getJSONObject(i);
                    JSONObject wordObj =  lessonObj.getJSONObject("word");
                    JSONObject degreeObj = wordObj.getJSONObject("degree");
                    JSONObject partObj = wordObj.getJSONObject("part");

                    Word word = new Word();
                    word.setId(wordObj.getLong("id"));
                    word.setDegree(degreeObj.getString("name"));
                    word.setPart(partObj.getString("name"));
                    word.setKanji(wordObj.getString("kanji"));
                    word.setSpelling(wordObj.getString("spelling"));
                    word.setMean(wordObj.getString("meaning"));

                    // The word is upserted by its id before the lesson that points to it, so the
                    // lesson links to the stored copy.
                    mRealm.copyToRealmOrUpdate(word);

                    Lesson lesson = new Lesson();
                    lesson.setId(lessonObj.getLong("id"));
                    lesson.setIsDone(lessonObj.getBoolean("is_done"));
                    lesson.setIsTest(lessonObj.getBoolean("is_test_done"));
                    lesson.setIsAchieved(lessonObj.getBoolean("is_achieved"));
                    lesson.setWord(word);

                    // Upserting by id means a repeated sync replaces existing lessons instead of
                    // adding duplicates.
                    mRealm.copyToRealmOrUpdate(lesson);
                }

                mRealm.commitTransaction();

            } catch (Exception e) {
                // Discards any writes already made in this transaction, then rethrows so the
                // caller logs the failure.
                mRealm.cancelTransaction();
                throw e;
            }

            // Shown only after a successful commit; an exception in the transaction skips this
            // toast.
            Utils.showToast(ActSetting.this, "단어장 동기화가 완료되었습니다.");
        } else {
            Utils.err("get status failed. (%s)", resultMsg);
            Utils.showToast(mContext, "서비스 접속에 실패했습니다.");
            this.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports start and stop to Google Analytics so the screen's session time is tracked
        // alongside the screen view sent in onCreate.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    private void updateNotiTime(int hourOfDay, int minute) {
        // Hours and minutes are zero-padded in 24-hour form; 7 and 5 give "07:05", 19 and 30 give
        // "19:30".
        String timeString = String.format("%02d:%02d", hourOfDay, minute);
        Utils.put(mContext, "PREF_NOTI_TIME", timeString);
        // Called only after the new time is saved, then the button label is updated to match.
        Utils.refreshAlarm(mContext);
        btnTimePicker.setText(timeString);
    }
}
