/*
 * Runs one two-player round of a red-or-green prediction game and shows the player's past rounds
 * below it. Intent extras fill the round, fee, prize, both participants, their color codes and any
 * winner, and a participant search reply later overwrites the same fParti and sParti fields.
 * updateColorUI and updatePlayerUI draw whatever those fields hold, and a nonzero winner sends
 * control to gameOver, which stops the countdown and the poll, runs a ten-second reveal and then
 * reloads the history. The history is a paged list that grows when the scroll view reaches its
 * bottom, guarded by isLoading, isLastPage and the in-flight pageCall. onCreate must run its init
 * steps in order, because each later step uses views or the adapter that an earlier one set.
 */
package com.calveren.paisakamao.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.adapter.ColorPredictionHistoryAdapter;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.bottomsheet.BottomSheetUserProfile;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.model.ContestModel;
import com.calveren.paisakamao.model.ContestResponse;
import com.calveren.paisakamao.model.ParticipantModel;
import com.calveren.paisakamao.model.ParticipantResponse;
import com.calveren.paisakamao.model.UserProfileResponse;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every piece of round state lives in fields that the intent reader, the network callbacks, the
 * timers and the repeating poll all read and overwrite, so each of them draws from the latest
 * values rather than from its own copy.
 */
public class ColorGameActivity extends AppCompatActivity {
    private static final String TAG = ColorGameActivity.class.getName();

    private TextView playerOneTv, playerTwoTv, feesAmtTv, prizeAmtTv, roundIdTv, countDownTv, firstTv, secondTv,
            slitTv, thirdTv, fourthTv, remarkTv, statusTv, contentTv, redTv, greenTv;

    private LinearLayout playerOneLyt, playerTwoLyt;
    private ImageView playerOneIv, playerTwoIv, playerOneWinIv, playerTwoWinIv;
    private CardView redCv, greenCv;
    private NestedScrollView nestedScrollView;

    private RecyclerView recyclerView;
    private ColorPredictionHistoryAdapter adapter;

    private ApiService api;

    /**
     * Both amounts are shown as text after the currency sign, and each defaults to "0" when its
     * extra is missing.
     */
    public String fees, prize;
    /**
     * startTime and currentTime are in seconds, because initPreference multiplies their difference
     * by 1000 before passing it to setTime. matchId is shown as the round number and is sent with
     * every participant search.
     */
    public int startTime, currentTime, matchId;

    /**
     * The first participant's fields start from the intent extras and are replaced whenever a
     * participant search reply arrives; a color code uses the scheme noted at updateColorUI.
     */
    private int fPartiId = 0;
    private int fPartiColorCode = 0;
    private String fPartiName = "";
    private String fPartiPic = "";
    /**
     * Set by the first call to setPlayerOneData, after which later calls leave player one's name
     * and picture unchanged.
     */
    private boolean isFPartiDataKnown = false;

    private int sPartiId = 0;
    private int sPartiColorCode = 0;
    private String sPartiName = "";
    private String sPartiPic = "";
    private boolean isSPartiDataKnown = false;

    /**
     * A winnerId of 0 means the round has no result yet; wonColor uses the same codes as the
     * participants' colors.
     */
    private int winnerId = 0, wonColor = 0;

    /**
     * mMilliSeconds is the full length handed to the countdown, and mMinutes and mSeconds are
     * worked out again from the remaining time on every tick.
     */
    private long mMinutes = 0, mSeconds = 0, mMilliSeconds = 0;

    /**
     * Optional observer of the countdown; each tick and the finish are forwarded to it only when
     * mListener is not null.
     */
    public interface TimerListener {
        void onTick(long milliSeconds);

        void onFinish();
    }

    public TimerListener mListener;
    private CountDownTimer mCountDownTimer;

    /**
     * The handler and runnable are created only when a participant is missing at start, so both
     * may stay null; onDestroy checks for that, and gameOver catches the resulting
     * NullPointerException.
     */
    private Handler mRepeatHandler;
    private Runnable mRepeatRunnable;
    /**
     * Delay in milliseconds between participant searches, so the poll runs every 10 seconds.
     */
    private final int UPDATE_INTERVAL = 10000;

    /**
     * This list is handed to the adapter when it is built, and every change made to it here is
     * followed by a notify call so the rows are redrawn.
     */
    private final List<ContestModel> contestList = new ArrayList<>();
    /**
     * Pages count from 1, and the page number goes up only after a non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Page size sent to the server; a reply with fewer rows than this ends the paging.
     */
    private final int limit = 10;
    /**
     * isLoading blocks a second page request while one is in flight, and isLastPage blocks all
     * further requests until a reset.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /** The page request in flight, cancelled by a reset so its reply cannot reach the new list. */
    private Call<ContestResponse> pageCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_color_game);

        // Masks out the night-mode bits of the configuration so that the comparison below reads
        // only that setting.
        int nightModeFlags = getResources().getConfiguration().uiMode &
                android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        boolean isNightMode = nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES;

        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // In day mode the status bar gets dark icons to suit a light background; in night mode it
        // gets light icons.
        controller.setAppearanceLightStatusBars(!isNightMode);

        // Edge-to-edge drawing puts content behind the system bars, so the root view is padded by
        // their insets. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The order matters: initView finds the views that initRecyclerView and initPreference
        // use, and initRecyclerView creates the adapter that resetAndLoadPredictionHistory
        // notifies.
        initObject();
        initToolbar();
        initView();
        initRecyclerView();
        initListener();
        initPreference();
        resetAndLoadPredictionHistory();
    }

    private void initObject() {
        api = ApiPaisaKamao.getApiService();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // requireNonNull throws if no action bar exists after setSupportActionBar. The up
            // arrow then sends a tap to the back dispatcher, so it acts the same way as the system
            // back button.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        }
    }

    private void initView() {
        playerOneTv = findViewById(R.id.playerOneTv);
        playerOneIv = findViewById(R.id.playerOneIv);
        playerOneWinIv = findViewById(R.id.playerOneWinIv);
        playerOneLyt = findViewById(R.id.playerOneLyt);

        playerTwoTv = findViewById(R.id.playerTwoTv);
        playerTwoIv = findViewById(R.id.playerTwoIv);
        playerTwoWinIv = findViewById(R.id.playerTwoWinIv);
        playerTwoLyt = findViewById(R.id.playerTwoLyt);

        statusTv = findViewById(R.id.statusTv);
        feesAmtTv = findViewById(R.id.feesAmtTv);
        prizeAmtTv = findViewById(R.id.prizeAmtTv);
        roundIdTv = findViewById(R.id.roundIdTv);
        countDownTv = findViewById(R.id.countDownTv);

        firstTv = findViewById(R.id.firstTv);
        secondTv = findViewById(R.id.secondTv);
        slitTv = findViewById(R.id.slitTv);
        thirdTv = findViewById(R.id.thirdTv);
        fourthTv = findViewById(R.id.fourthTv);

        remarkTv = findViewById(R.id.remarkTv);
        redCv = findViewById(R.id.redCv);
        greenCv = findViewById(R.id.greenCv);

        redTv = findViewById(R.id.redTv);
        greenTv = findViewById(R.id.greenTv);

        nestedScrollView = findViewById(R.id.nestedScrollView);
        contentTv = findViewById(R.id.contentTv);
        recyclerView = findViewById(R.id.recyclerView);

        // Both win badges stay hidden until the reveal at the end of gameOver shows one of them.
        playerOneWinIv.setVisibility(View.GONE);
        playerTwoWinIv.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        // Draws the bg_divider_line drawable between history rows; requireNonNull throws if that
        // drawable cannot be loaded.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = Objects.requireNonNull(ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_divider_line));
        dividerItemDecoration.setDrawable(dividerDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ColorPredictionHistoryAdapter(this, contestList);
        recyclerView.setAdapter(adapter);

        // Asks for the next page when the user scrolls down to the bottom of the scroll view's
        // last child. For example, with a child 2000 px tall in an 800 px view, the check passes
        // once scrollY reaches 1200 while moving down.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (v.getChildAt(v.getChildCount() - 1) != null) {
                if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                    // Both flags stop repeated scroll events at the bottom from sending duplicate
                    // page requests.
                    if (!isLoading && !isLastPage) {
                        getPredictionHistory();
                    }
                }
            }
        });
    }

    private void initListener() {
        // Each tap reads the id held at that moment, so before any search reply arrives it uses
        // the extra's value, or 0 when that extra was missing.
        playerOneIv.setOnClickListener(v -> getUserSummary(String.valueOf(fPartiId)));
        playerTwoIv.setOnClickListener(v -> getUserSummary(String.valueOf(sPartiId)));
    }

    /**
     * Reads the whole round from the intent extras and decides the screen's first state. getInt
     * calls without a default give 0 for a missing key, and if there are no extras at all the
     * screen closes through the back dispatcher.
     */
    private void initPreference() {
        if (getIntent().getExtras() != null) {
            matchId = getIntent().getExtras().getInt("ID_KEY");
            fees = getIntent().getExtras().getString("FEE_KEY", "0");
            prize = getIntent().getExtras().getString("PRIZE_KEY", "0");
            currentTime = getIntent().getExtras().getInt("CURR_TIME_KEY");
            startTime = getIntent().getExtras().getInt("PLAY_TIME_KEY");
            fPartiId = getIntent().getExtras().getInt("PARTI1_ID_KEY");
            fPartiName = getIntent().getExtras().getString("PARTI1_NAME_KEY", "");
            fPartiPic = getIntent().getExtras().getString("PARTI1_PIC_KEY", "");
            fPartiColorCode = getIntent().getExtras().getInt("PARTI1_COLOR_CODE");
            sPartiId = getIntent().getExtras().getInt("PARTI2_ID_KEY");
            sPartiName = getIntent().getExtras().getString("PARTI2_NAME_KEY", "");
            sPartiPic = getIntent().getExtras().getString("PARTI2_PIC_KEY", "");
            sPartiColorCode = getIntent().getExtras().getInt("PARTI2_COLOR_CODE");
            winnerId = getIntent().getExtras().getInt("WIN_ID_KEY", 0);
            wonColor = getIntent().getExtras().getInt("WON_COLOR_KEY", 0);

            // MessageFormat formats the number using the locale's grouping, so in an English
            // locale a matchId of 1234 shows as "#1,234".
            roundIdTv.setText(MessageFormat.format("#{0}", matchId));
            feesAmtTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, fees));
            prizeAmtTv.setText(String.format("%s%s", AppConstant.Config.CURRENCY_SIGN, prize));

            // Draws the colors and players from the extras first; if the extras already carry a
            // winner, updatePlayerUI goes straight on to gameOver.
            updateColorUI(fPartiColorCode, sPartiColorCode);
            updatePlayerUI(fPartiName, fPartiPic, sPartiName, sPartiPic, winnerId);

            // Only an undecided round needs a countdown or a search.
            if (winnerId == 0) {
                try {
                    // If the start time has already passed, the time-out view is shown with no
                    // countdown. Otherwise the countdown gets the remaining time: with startTime
                    // 1000 and currentTime 940 it runs for 60 × 1000 = 60000 ms.
                    if (currentTime >= startTime) {
                        Log.d(TAG, "Error: Time Out");
                        timeOut();
                    } else if (fPartiName.isEmpty() || sPartiName.isEmpty()) {
                        Log.d(TAG, "Error: Start Game");
                        int remain = startTime - currentTime;
                        setTime((long) remain * 1000);
                        if (winnerId == 0) {
                            searchParticipant();
                        }
                    } else {
                        Log.d(TAG, "Error: Participant Found");
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, "Error: " + e.getMessage());
                }

                // Poll for the opponent until both participants are known
                if (fPartiName.isEmpty() || sPartiName.isEmpty()) {
                    // The no-argument Handler binds to the current thread's looper, which is the
                    // main thread here in onCreate. The runnable posts itself again after each
                    // search, so polling repeats every 10 seconds even after both players are
                    // found, until gameOver or onDestroy removes it.
                    mRepeatHandler = new Handler();
                    mRepeatRunnable = () -> {
                        Log.d(TAG, "Error: mRepeatRunnable");
                        searchParticipant();
                        mRepeatHandler.postDelayed(mRepeatRunnable, UPDATE_INTERVAL);
                    };
                    mRepeatHandler.postDelayed(mRepeatRunnable, UPDATE_INTERVAL);
                }
            }
        } else {
            // Without extras there is no round to show, so the screen is left.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    // Color codes: 0 = not chosen, 1 = red, 2 = green
    private void updateColorUI(int fPartiColorCode, int sPartiColorCode) {
        // The first participant's chosen card is drawn in the full shade and the other card in the
        // light shade. For example, codes (1, 2) label red as "you" and green as the opponent. Any
        // pair not listed, such as (0, 0), (0, 1) or two equal codes, leaves the cards as they
        // were.
        if (fPartiColorCode == 1 && sPartiColorCode == 0) {
            redTv.setText(getString(R.string.you_red));
            greenTv.setText(getString(R.string.select_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRed));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreenLight));
        } else if (fPartiColorCode == 2 && sPartiColorCode == 0) {
            redTv.setText(getString(R.string.select_red));
            greenTv.setText(getString(R.string.you_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRedLight));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreen));
        } else if (fPartiColorCode == 1 && sPartiColorCode == 2) {
            redTv.setText(getString(R.string.you_red));
            greenTv.setText(getString(R.string.opp_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRed));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreenLight));
        } else if (fPartiColorCode == 2 && sPartiColorCode == 1) {
            redTv.setText(getString(R.string.opp_red));
            greenTv.setText(getString(R.string.you_green));
            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRedLight));
            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreen));
        }
    }

    /**
     * Fills both player slots and the status and remark texts from the given values. A nonzero
     * winnerId fills them with the final names and then hands control to gameOver.
     */
    private void updatePlayerUI(String fPartiName, String fPartiPic, String sPartiName, String sPartiPic, int winnerId) {
        if (winnerId == 0) {
            playerOneWinIv.setVisibility(View.GONE);
            playerTwoWinIv.setVisibility(View.GONE);

            // While a name is missing, player one shows the first participant if known, otherwise
            // the local user's saved name and photo. Because setPlayerOneData writes only once,
            // that fallback stays on screen even after a search reply brings the real first
            // participant.
            if (fPartiName.isEmpty() || sPartiName.isEmpty()) {
                if (!fPartiName.isEmpty()) {
                    setPlayerOneData(fPartiName, fPartiPic);
                    // Player two's label reads "searching"; with an empty picture path it gets the
                    // default icon.
                    setPlayerTwoData(getString(R.string.searching), sPartiPic);
                    statusTv.setText(getString(R.string.searching_opponents));
                    remarkTv.setText(getString(R.string.dont_press_back));
                } else {
                    setPlayerOneData(Preferences.getInstance(this).getString("KEY_FULL_NAME"), Preferences.getInstance(this).getString("KEY_PROFILE_PHOTO"));
                    setPlayerTwoData(getString(R.string.searching), sPartiPic);
                    statusTv.setText(getString(R.string.searching_opponents));
                    remarkTv.setText(getString(R.string.dont_press_back));
                }
            } else {
                setPlayerOneData(fPartiName, fPartiPic);
                setPlayerTwoData(sPartiName, sPartiPic);
                statusTv.setText(getString(R.string.found_opponents));
                remarkTv.setText(getString(R.string.result_publish_soon));
            }
        } else {
            setPlayerOneData(fPartiName, fPartiPic);
            setPlayerTwoData(sPartiName, sPartiPic);
            statusTv.setText(getString(R.string.found_opponents));
            remarkTv.setText(getString(R.string.result_publish_soon));
            Log.d(TAG, "Error: Game Over");

            Log.d(TAG, "Error: getPreference()");
            gameOver();
        }
    }

    /**
     * Takes effect only on its first call, and later calls return without any change. A null name
     * becomes the unknown-player string. A non-empty image path is joined to the host and loaded
     * at 80 by 80 with both Glide caches off, so each load is fetched again; an empty path shows
     * the default icon.
     */
    public void setPlayerOneData(String name, String imageUrl) {
        if (!isFPartiDataKnown) {
            String playerName = (name != null) ? name : getString(R.string.unknown_player);
            playerOneTv.setText(playerName);

            try {
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Glide.with(getApplicationContext())
                            .load("https://app-host.example/" + imageUrl)
                            .apply(new RequestOptions().override(80, 80))
                            .placeholder(R.drawable.ic_boy)
                            .error(R.drawable.ic_boy)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(playerOneIv);
                } else {
                    playerOneIv.setImageResource(R.drawable.ic_boy);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }

            // The flag is set even when the image failed, so player one is never drawn again.
            isFPartiDataKnown = true;
        }
    }

    /**
     * Redraws player two only when the new name differs from the text already shown, so a poll
     * that returns the same opponent does not reload the picture. name must not be null, because
     * equals is called on it.
     */
    public void setPlayerTwoData(String name, String imageUrl) {
        String currentName = playerTwoTv.getText().toString();

        if (!name.equals(currentName)) {
            playerTwoTv.setText(name);

            try {
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Glide.with(getApplicationContext())
                            .load("https://app-host.example/" + imageUrl)
                            .apply(new RequestOptions().override(80, 80))
                            .placeholder(R.drawable.ic_boy)
                            .error(R.drawable.ic_boy)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(playerTwoIv);
                } else {
                    playerTwoIv.setImageResource(R.drawable.ic_boy);
                }
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Image Error: " + e.getMessage());
            }

            Log.d(TAG, "Player Two Updated: " + name);
        } else {
            Log.d(TAG, "Player Two already set with same name: " + name);
        }
    }

    /**
     * Starts the history over from page one. isLoading is cleared here because a cancelled call's
     * onFailure returns early without clearing it, and without this the new first page would be
     * blocked. Runs from onCreate and again when the reveal in gameOver finishes.
     */
    private void resetAndLoadPredictionHistory() {
        if (pageCall != null) pageCall.cancel();
        currentPage = 1;
        isLastPage = false;
        isLoading = false;
        contestList.clear();
        adapter.setShowEnd(false);
        adapter.notifyDataSetChanged();
        getPredictionHistory();
    }

    /**
     * Loads the page given by currentPage and appends it to contestList. isLoading is set before
     * the network check so that a scroll event arriving in the meantime cannot start a second
     * request.
     */
    private void getPredictionHistory() {
        if (isLoading || isLastPage) return;
        isLoading = true;
        if (Function.checkNetworkConnection(this)) {
            Call<ContestResponse> call = api.getPredictionHistory(
                    "1234567890",
                    Preferences.getInstance(this).getString("KEY_USER_ID"),
                    currentPage, limit
            );
            // Kept so that a reset can cancel this request before its reply is appended to the
            // newly cleared list.
            pageCall = call;

            call.enqueue(new Callback<ContestResponse>() {
                @Override
                public void onResponse(Call<ContestResponse> call, Response<ContestResponse> response) {
                    // An unsuccessful reply leaves currentPage where it was, so the next scroll to
                    // the bottom asks for the same page again.
                    isLoading = false;
                    if (response.isSuccessful() && response.body() != null) {
                        Log.d("API", "Success: " + new Gson().toJson(response.body()));

                        List<ContestModel> newData = response.body().getResult();
                        if (newData != null && !newData.isEmpty()) {
                            contestList.addAll(newData);
                            adapter.notifyDataSetChanged();
                            currentPage++;

                            // A short page is the last one: with a limit of 10, a third page of 4
                            // rows adds them, moves currentPage to 4, marks the end and shows the
                            // end row.
                            if (newData.size() < limit) {
                                isLastPage = true;
                                adapter.setShowEnd(true);
                            }
                        } else {
                            // A null or empty result also ends paging, without changing
                            // currentPage.
                            isLastPage = true;
                            adapter.setShowEnd(true);
                        }
                    } else {
                        Toast.makeText(ColorGameActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
                    }
                    stopShimmerAndUpdate();
                }

                @Override
                public void onFailure(Call<ContestResponse> call, Throwable t) {
                    // A cancelled call was replaced by a reset; its replacement is in flight.
                    if (call.isCanceled()) return;
                    Log.e(TAG, "API_ERROR: " + t.getMessage(), t);
                    Toast.makeText(ColorGameActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
                    // isLoading is cleared only for real failures, so scrolling can retry the same
                    // page.
                    isLoading = false;
                    stopShimmerAndUpdate();
                }
            });
        } else {
            Log.e(TAG, "Failure: " + getString(R.string.no_internet));
            Toast.makeText(ColorGameActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Without a connection no request is sent, and the empty view is updated at once
            // instead of after the shimmer delay.
            isLoading = false;
            toggleNoDataView();
        }
    }

    private void stopShimmerAndUpdate() {
        // The shimmer is kept for one more second before it stops and the empty view is toggled.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The shimmer is stopped before the notify so that the redraw shows the real rows
            // instead of placeholders.
            adapter.stopShimmer();
            adapter.notifyDataSetChanged();
            toggleNoDataView();
        }, 1000);
    }

    private void toggleNoDataView() {
        // Reads the list at the moment the delayed task runs, so an empty history shows the
        // content text in place of the list.
        boolean isEmpty = contestList.isEmpty();
        contentTv.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends no connectivity check first; failures appear only in the status and remark texts. Only
     * the first entry of the result is used. It overwrites every participant field, the won color
     * and the winner, then redraws, so a reply with a nonzero winner moves the screen into
     * gameOver.
     */
    private void searchParticipant() {
        Call<ParticipantResponse> call = api.searchParticipant("1234567890", matchId);
        call.enqueue(new Callback<ParticipantResponse>() {
            @Override
            public void onResponse(Call<ParticipantResponse> call, Response<ParticipantResponse> response) {
                if (response.isSuccessful()) {
                    ParticipantResponse participantResponse = response.body();
                    if (participantResponse != null) {
                        List<ParticipantModel> participants = participantResponse.getResult();
                        // A missing or empty result keeps the earlier participant fields and goes
                        // on showing the searching texts.
                        if (participants != null && !participants.isEmpty()) {
                            ParticipantModel participant = participants.get(0);

                            fPartiId = participant.getParti1Id();
                            fPartiName = participant.getParti1Name();
                            fPartiPic = participant.getParti1Pic();
                            fPartiColorCode = participant.getParti1Color();

                            sPartiId = participant.getParti2Id();
                            sPartiName = participant.getParti2Name();
                            sPartiPic = participant.getParti2Pic();
                            sPartiColorCode = participant.getParti2Color();

                            wonColor = participant.getWonColor();
                            winnerId = participant.getWinnerId();

                            updateColorUI(fPartiColorCode, sPartiColorCode);
                            updatePlayerUI(fPartiName, fPartiPic, sPartiName, sPartiPic, winnerId);
                        } else {
                            Log.d(TAG, "Error: No participants found");
                            statusTv.setText(getString(R.string.searching_opponents));
                            remarkTv.setText(getString(R.string.dont_press_back));
                        }
                    } else {
                        Log.d(TAG, "Error: Response body is null");
                        statusTv.setText(getString(R.string.error_occurred));
                        remarkTv.setText(getString(R.string.please_try_again));
                    }
                } else {
                    Log.d(TAG, "Error: Response not successful, code = " + response.code());
                    statusTv.setText(getString(R.string.error_occurred));
                    remarkTv.setText(getString(R.string.please_try_again));
                }
            }

            @Override
            public void onFailure(Call<ParticipantResponse> call, Throwable t) {
                Log.d(TAG, "Error: " + t.getMessage());
                statusTv.setText(getString(R.string.network_error));
                remarkTv.setText(getString(R.string.check_connection));
            }
        });
    }

    private void getUserSummary(String userId) {
        if (Function.checkNetworkConnection(this)) {
            // Sends the id of the tapped player together with the local user's id.
            Call<UserProfileResponse> call = api.getUserSummary("1234567890", userId, Preferences.getInstance(this).getString("KEY_USER_ID"));

            call.enqueue(new Callback<UserProfileResponse>() {
                @Override
                public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                    // Only success == 1 opens the profile sheet. Other responses are dropped
                    // without any message. A sheet added after this screen saved its state
                    // shows when the user comes back.
                    if (response.isSuccessful() && response.body() != null && response.body().success == 1) {
                        UserProfileResponse.Data data = response.body().data;

                        BottomSheetUserProfile bottomSheetUserProfile = new BottomSheetUserProfile(data);
                        bottomSheetUserProfile.showAllowingStateLoss(getSupportFragmentManager());
                    }
                }

                @Override
                public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                    Log.d(TAG, "Error: " + t.getMessage());
                    Toast.makeText(ColorGameActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the length and starts a new countdown from it; for a remaining time of 60 seconds the
     * value is 60000.
     */
    public void setTime(long milliSeconds) {
        mMilliSeconds = milliSeconds;
        initCounter();
    }

    /**
     * The timer ticks once a second, and its finish passes 0 to calculateTime, which switches the
     * screen to the time-out view.
     */
    private void initCounter() {
        mCountDownTimer = null;
        mCountDownTimer = new CountDownTimer(mMilliSeconds, 1000) {
            @Override
            public void onTick(long milliSeconds) {
                calculateTime(milliSeconds);
                if (mListener != null) {
                    mListener.onTick(milliSeconds);
                }
            }

            @Override
            public void onFinish() {
                calculateTime(0);
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        }.start();
    }

    /**
     * Splits the remaining time into minutes and seconds and writes them to the four digit views.
     * For example, 75000 ms gives 75 % 60 = 15 seconds and 1 minute, shown as 0, 1, 1, 5. Minutes
     * are not capped, so 100 minutes becomes "100" and only its first two characters, 1 and 0, are
     * shown.
     */
    private void calculateTime(long milliSeconds) {
        if (milliSeconds != 0) {
            try {
                countDownTv.setText(getString(R.string.count_down));
            } catch (IllegalStateException e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }
            firstTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
            secondTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
            slitTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
            thirdTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
            fourthTv.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark));
            mSeconds = (milliSeconds / 1000) % 60;
            mMinutes = (milliSeconds / (1000 * 60));
            displayText();
        } else {
            // A remaining time of exactly 0 is shown as a time-out rather than as 00:00.
            timeOut();
        }
    }

    /**
     * Shows the time-out state: every digit is set to 0 and drawn in red, and both color cards are
     * disabled. It sets no status text, so the status line keeps whatever it showed before.
     */
    private void timeOut() {
        try {
            countDownTv.setText(getString(R.string.time_out));
            remarkTv.setText(getString(R.string.result_publish_soon));
            remarkTv.setVisibility(View.VISIBLE);
        } catch (IllegalStateException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
        firstTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        secondTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        slitTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        thirdTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        fourthTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        firstTv.setText("0");
        secondTv.setText("0");
        thirdTv.setText("0");
        fourthTv.setText("0");

        redCv.setEnabled(false);
        greenCv.setEnabled(false);
    }

    /**
     * Ends the round on screen. It stops the poll and the countdown, sets the digits to red zeros,
     * disables the cards, and starts a ten-second timer whose finish reveals the result and
     * reloads the history.
     */
    private void gameOver() {
        Log.d(TAG, "Error: gameOver()");
        try {
            // mRepeatHandler is null when both players were known at start; the catch below
            // absorbs that, and because removeCallbacks comes first, stopCountDown is skipped in
            // that case.
            mRepeatHandler.removeCallbacks(mRepeatRunnable);
            stopCountDown();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            countDownTv.setText(getString(R.string.game_over));
            remarkTv.setVisibility(View.VISIBLE);
            new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The remark counts down whole seconds, starting near 10 and falling by one
                    // each tick.
                    int seconds = (int) (millisUntilFinished / 1000);
                    remarkTv.setText(getString(R.string.result_publish_sec) + " " + seconds + " sec.");
                }

                @Override
                public void onFinish() {
                    // Each branch parses the local user's saved id as an int, so a non-numeric id
                    // throws NumberFormatException. The four branches cover the winner being
                    // player one or player two, each case split by whether the winner is the local
                    // user. If winnerId matches neither participant, no branch runs and only the
                    // history is reloaded.
                    if (winnerId == Integer.parseInt(Preferences.getInstance(ColorGameActivity.this).getString("KEY_USER_ID")) && winnerId == fPartiId) {
                        remarkTv.setText(getString(R.string.winner_colon) + " " + fPartiName);
                        statusTv.setText(getString(R.string.you_win));
                        playerOneWinIv.setVisibility(View.VISIBLE);
                        playerTwoWinIv.setVisibility(View.GONE);
                        // The winning card is chosen only when wonColor matches the winner's own
                        // code. For example, winner code 2 with wonColor 2 labels green as the win
                        // and red as the opponent's loss, and draws green in full shade.
                        if (wonColor == 1 && wonColor == fPartiColorCode) {
                            redTv.setText(getString(R.string.win_red));
                            greenTv.setText(getString(R.string.opp_loss_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRed));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreenLight));
                        } else if (wonColor == 2 && wonColor == fPartiColorCode) {
                            redTv.setText(getString(R.string.opp_loss_red));
                            greenTv.setText(getString(R.string.win_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRedLight));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreen));
                        }
                    } else if (winnerId != Integer.parseInt(Preferences.getInstance(ColorGameActivity.this).getString("KEY_USER_ID")) && winnerId == fPartiId) {
                        remarkTv.setText(getString(R.string.winner_colon) + " " + fPartiName);
                        statusTv.setText(getString(R.string.you_loss));
                        playerOneWinIv.setVisibility(View.VISIBLE);
                        playerTwoWinIv.setVisibility(View.GONE);
                        if (wonColor == 1 && wonColor == fPartiColorCode) {
                            redTv.setText(getString(R.string.opp_win_red));
                            greenTv.setText(getString(R.string.loss_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRed));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreenLight));
                        } else if (wonColor == 2 && wonColor == fPartiColorCode) {
                            redTv.setText(getString(R.string.loss_red));
                            greenTv.setText(getString(R.string.opp_win_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRedLight));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreen));
                        }
                    } else if (winnerId == Integer.parseInt(Preferences.getInstance(ColorGameActivity.this).getString("KEY_USER_ID")) && winnerId == sPartiId) {
                        remarkTv.setText(getString(R.string.winner_colon) + " " + sPartiName);
                        statusTv.setText(getString(R.string.you_win));
                        playerOneWinIv.setVisibility(View.GONE);
                        playerTwoWinIv.setVisibility(View.VISIBLE);
                        if (wonColor == 1 && wonColor == sPartiColorCode) {
                            redTv.setText(getString(R.string.win_red));
                            greenTv.setText(getString(R.string.opp_loss_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRed));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreenLight));
                        } else if (wonColor == 2 && wonColor == sPartiColorCode) {
                            redTv.setText(getString(R.string.opp_loss_red));
                            greenTv.setText(getString(R.string.win_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRedLight));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreen));
                        }
                    } else if (winnerId != Integer.parseInt(Preferences.getInstance(ColorGameActivity.this).getString("KEY_USER_ID")) && winnerId == sPartiId) {
                        remarkTv.setText(getString(R.string.winner_colon) + " " + sPartiName);
                        statusTv.setText(getString(R.string.you_loss));
                        playerOneWinIv.setVisibility(View.GONE);
                        playerTwoWinIv.setVisibility(View.VISIBLE);
                        if (wonColor == 1 && wonColor == sPartiColorCode) {
                            redTv.setText(getString(R.string.opp_win_red));
                            greenTv.setText(getString(R.string.loss_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRed));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreenLight));
                        } else if (wonColor == 2 && wonColor == sPartiColorCode) {
                            redTv.setText(getString(R.string.loss_red));
                            greenTv.setText(getString(R.string.opp_win_green));
                            redCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorRedLight));
                            greenCv.setCardBackgroundColor(ContextCompat.getColor(ColorGameActivity.this, R.color.colorGreen));
                        }
                    }
                    // The history is reloaded from page one once the reveal has been shown.
                    resetAndLoadPredictionHistory();
                }
            }.start();
        } catch (IllegalStateException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
        // These run at once, before the reveal ends, so the digits read 0 in red throughout the
        // ten seconds.
        firstTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        secondTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        slitTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        thirdTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        fourthTv.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
        firstTv.setText("0");
        secondTv.setText("0");
        thirdTv.setText("0");
        fourthTv.setText("0");

        redCv.setEnabled(false);
        greenCv.setEnabled(false);
    }

    private void displayText() {
        try {
            // Each two-character string is split into its two digit views; for example, 7 minutes
            // becomes "07", giving 0 and 7.
            firstTv.setText(getTwoDigitNumber(mMinutes).substring(0, 1));
            secondTv.setText(getTwoDigitNumber(mMinutes).substring(1, 2));
            thirdTv.setText(getTwoDigitNumber(mSeconds).substring(0, 1));
            fourthTv.setText(getTwoDigitNumber(mSeconds).substring(1, 2));
        } catch (NullPointerException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    /**
     * Pads values 0 to 9 with a leading zero; negative values and values of 10 or more are
     * returned unchanged, so -5 stays "-5".
     */
    private String getTwoDigitNumber(long number) {
        if (number >= 0 && number < 10) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * CountDownTimer.start begins again from the full length given when the timer was built, not
     * from where it stopped.
     */
    public void startCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    /**
     * Does nothing if no countdown was ever created, which is the case when the round timed out or
     * both players were known at start.
     */
    public void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the running countdown and the opponent polling so neither outlives the activity.
        stopCountDown();
        if (mRepeatHandler != null) mRepeatHandler.removeCallbacks(mRepeatRunnable);
    }
}
