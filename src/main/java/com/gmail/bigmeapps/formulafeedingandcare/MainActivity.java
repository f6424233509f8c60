/*
 * Runs the main screen of a baby-care log. It sets the stored colour theme before any layout is
 * inflated, loads baby profiles through DBOperations and fills a toolbar spinner with them plus an
 * add-baby entry, and swaps the home, all-records and statistics fragments from the bottom bar.
 * Choosing a baby writes its id, name and birth date into static fields, saves its spinner
 * position, and restarts the activity when that baby's theme differs from the stored one. A launch
 * counter decides when ads, consent and billing start, and each resume may re-query purchases to
 * keep the stored pro flag current.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.gmail.bigmeapps.formulafeedingandcare.billing.BillingManager;
import com.gmail.bigmeapps.formulafeedingandcare.billing.BillingProvider;
import com.gmail.bigmeapps.formulafeedingandcare.data.Baby;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.Themes;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;
import com.gmail.bigmeapps.formulafeedingandcare.euconsent.CustomGdprHelper;
import com.gmail.bigmeapps.formulafeedingandcare.healthcareactivitypackage.HealthCareActivity;
import com.gmail.bigmeapps.formulafeedingandcare.interfaces.RecordDeleted;
import com.gmail.bigmeapps.formulafeedingandcare.newfoodspackage.NewFoodsActivity;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Dialogs, DBOperations, BillingManager and the consent helper report back to this activity
 * through these interfaces, and it passes results on to the fragment currently cached by
 * setMFragment.
 */
public class MainActivity extends AppCompatActivity implements
        AddNewBabyDialogFragment.AddNewBabyDialogListener,
        DBOperations.MainActivityAsyncResponse,
        AppAboutsDialogFragment.AppAboutsDialogListener,
        BillingProvider,
        BillingManager.BillingUpdatesListener,
        ProVersionDialogFragment.ProVersionDialogListener,
        RecordDeleted,
        CustomGdprHelper.CustomGdprHelperListener {

    private PersistentStorage storage; // saved app data

    public BottomNavigationView bottomNavigationView;
    private FloatingActionButton fab;

    private Baby[] babies; // babies loaded from the database
    private AppCompatSpinner spinner; // baby selector in the toolbar

    private boolean is24hour; // is 24 or 12-hours time format using on the phone
    private DateTimeFormatter dateFormatter; // local date formatter
    private DateTimeFormatter timeFormatter; // local time formatter

    private DBOperations dbOperations; // database operations

    /**
     * Mirrors the stored IS_PRO flag for the current process: loaded in onCreate, changed by
     * verifyPurchase, and read when building the options menu and deciding whether to set up ads.
     */
    public static volatile boolean isPro;
    private BillingManager mBillingManager;
    private CustomGdprHelper customGdprHelper;

    /**
     * Index into both babies and the spinner entries. It is restored from storage, with -1 treated
     * as nothing saved and mapped to 0.
     */
    private int current_baby_position;
    /**
     * Also the spinner index of the trailing add-baby entry, because entries 0..mBabyCount-1 are
     * the babies. For example, with 2 babies, index 2 opens the add dialog.
     */
    private int mBabyCount; // baby count in nav spinner

    // shortcuts to data of the last feeding
    public static volatile int lastFeedingId;
    /**
     * Public static so other classes can read these without a reference to this activity; this
     * class never assigns them.
     */
    public static volatile String lastFeedingDate;
    public static volatile String lastFeedingTime;
    public static volatile double lastFeedingQuantity;
    public static volatile int lastFeedingTitle;
    public static volatile String lastFeedingNote;

    // shortcuts to data of the last diapers change
    public static volatile int lastDiapersId;
    public static volatile String lastDiapersChangeDate;
    public static volatile String lastDiapersChangeTime;
    public static volatile int lastDiapersChangeTitle;
    public static volatile String lastDiapersNote;

    // shortcuts to data of the last sleep
    public static volatile int sleepId;
    public static volatile String sleepStartDate;
    public static volatile String sleepStartTime;
    public static volatile String sleepEndDate;
    public static volatile String sleepEndTime;
    public static volatile String sleepNote;

    // data of the currently selected baby
    public static volatile int current_baby_id;
    /**
     * Assigned together with current_baby_id and current_baby_date in the spinner listener, all
     * from the same babies entry.
     */
    public static volatile String current_baby_name;
    public static volatile String current_baby_date;

    /**
     * Hold LocalTime strings loaded in onCreate. Defaults start the day at 06:00 and the night at
     * 21:00, and each period ends one nanosecond before the next one starts.
     */
    public static String dayTimeStart;
    public static String dayTimeEnd;
    public static String nightTimeStart;
    public static String nightTimeEnd;

    // storage keys
    public static final String LAST_FEEDING_TITLE = "last_feeding_title";
    public static final String LAST_DIAPERS_CHANGE_TITLE = "last_diapers_change_title";

    /**
     * The code reads -1 for this key as "no position saved yet"; the same -1 convention is used
     * for CURRENT_THEME_NUM and USE_COUNT.
     */
    public static final String CURRENT_BABY_POSITION = "current_baby_position";

    // all app settings
    public static final String CURRENT_THEME_NUM = "current_theme_num";
    public static final String INSTALLATION_DATE = "installation_date";
    public static final String TIP_CHANGE_STYLE_SHOWN = "tip_style_shown";
    public static final String DONT_SHOW_TIPS = "do_not_show_tips";
    public static final String VERIFICATION_DATE = "verification_date";
    public static final String GOT_RATE_RESPONSE = "got_rate_response";

    public static final String SLEEPING = "sleeping";
    // statistic details
    public static final String DAY_TIME_START = "day_time_start";
    public static final String DAY_TIME_END = "day_time_end";
    public static final String NIGHT_TIME_START = "night_time_start";
    public static final String NIGHT_TIME_END = "night_time_end";

    public static final String IS_PRO = "is_pro";
    public static final String USE_COUNT = "use_count";
    /**
     * Set in onPurchasesUpdated just before the restart and cleared in onCreate right after the
     * toast, so the "app updated" message shows only once.
     */
    public static final String IS_PRO_JUST_UPDATED = "is_pro_just_updated";

	/**
	 * Written only through setMFragment whenever a fragment is committed to the container.
	 * onRecordRestored casts it to a callback interface chosen by mFragmentTag, so the two must
	 * describe the same fragment.
	 */
	private Fragment mFragment;
    private String mFragmentTag; // a cache for later communication with fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Storage is needed before super.onCreate, because the theme has to be applied before the
        // activity's views are created.
        storage = PersistentStorage.getInstance(this);

        // custom themes
        int current_theme_id = storage.getIntProperty(CURRENT_THEME_NUM);

        // -1 means no theme has been stored yet; the first launch falls back to PINK_GREEN and
        // saves it so later launches and baby comparisons see a real value.
        if (current_theme_id == -1) {
            current_theme_id = Themes.PINK_GREEN;
            storage.addIntProperty(CURRENT_THEME_NUM, current_theme_id);
        }
        // setTheme only affects views inflated afterwards, so it must run before super.onCreate
        // and setContentView.
        setCustomTheme(current_theme_id);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden because the baby spinner takes its place in the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // support vector drawables in API < 21
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // show wait screen before data load
        findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);

        // The query is asynchronous: the result arrives in onGetAllBabies, which builds the
        // spinner. Until then the wait screen above stays visible.
        dbOperations = new DBOperations(getApplicationContext(), this);
        dbOperations.getAllBabies();

        // formatters for date and time
        is24hour = DateFormat.is24HourFormat(getApplicationContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        // The 24-hour flag and both formatters are read once per activity instance and handed to
        // AddNewRecordDialogFragment when the FAB is tapped.
        timeFormatter = AppUtils.getTimeFormatter(is24hour);

        isPro = storage.getBooleanProperty(IS_PRO);
        // USE_COUNT counts launches. On the very first launch storage gives -1, which becomes 0.
        int use_count = storage.getIntProperty(USE_COUNT);

        // set use counting
        if (use_count == -1) {
            use_count = 0;
        }

        // The count is stored incremented, but the checks below use the value as read. On the
        // first launch 0 is read and 1 is written; on the second launch 1 is read.
        storage.addIntProperty(USE_COUNT, use_count + 1);

        // The first launch sets up no ads, consent or billing. Reads of 1 through 9 also run the
        // consent helper. From a read of 10 onward, only ads and billing are set up. Pro users
        // skip all three, so mBillingManager stays null until getBillingManager creates it.
        if (!isPro && use_count > 0) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_app_id));

            if (use_count < 10) {
                customGdprHelper = new CustomGdprHelper(this);
                customGdprHelper.initialise();
            }

            mBillingManager = new BillingManager(this, this);
        }

        // Shown on the first launch after onPurchasesUpdated restarted the activity, then cleared
        // so it does not appear again.
        if(storage.getBooleanProperty(IS_PRO_JUST_UPDATED)) {
            String text = getResources().getString(R.string.app_updated);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            storage.addBooleanProperty(IS_PRO_JUST_UPDATED, false);
        }

        dayTimeStart = storage.getStringProperty(DAY_TIME_START);
        dayTimeEnd = storage.getStringProperty(DAY_TIME_END);
        nightTimeStart = storage.getStringProperty(NIGHT_TIME_START);
        nightTimeEnd = storage.getStringProperty(NIGHT_TIME_END);

        // If any of the four values is missing, all four are rewritten together. Night starts at
        // 21:00 and day at 06:00. The night ends at 06:00 minus one nanosecond, which LocalTime
        // prints as 05:59:59.999999999. The day ends likewise at 20:59:59.999999999.
        if(dayTimeStart == null || dayTimeEnd == null || nightTimeStart == null || nightTimeEnd == null) {
            LocalTime lt_night_start = LocalTime.of(21,0,0);
            nightTimeStart = lt_night_start.toString();
            LocalTime lt_day_start = LocalTime.of(6,0,0);
            dayTimeStart = lt_day_start.toString();
            LocalTime lt_night_end = lt_day_start.minusNanos(1);
            nightTimeEnd = lt_night_end.toString();
            LocalTime lt_day_end = lt_night_start.minusNanos(1);
            dayTimeEnd = lt_day_end.toString();

            storage.addProperty(DAY_TIME_START, dayTimeStart);
            storage.addProperty(DAY_TIME_END, dayTimeEnd);
            storage.addProperty(NIGHT_TIME_START, nightTimeStart);
            storage.addProperty(NIGHT_TIME_END, nightTimeEnd);
        }

        spinner = findViewById(R.id.spinner_baby_nav);

        fab = findViewById(R.id.fab);
        // A record can only be added from the home screen. If the fragment tagged MainFragment is
        // missing or not visible, the tap does nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment mainFragment = getSupportFragmentManager().findFragmentByTag("MainFragment");
                if (mainFragment != null && mainFragment.isVisible()) {
                    DialogFragment newFragment = AddNewRecordDialogFragment.newInstance((MainFragment) mainFragment,
                            dateFormatter, timeFormatter, is24hour);
                    newFragment.show(getSupportFragmentManager(), "AddNewRecordDialogFragment");
                }
            }
        });

        // handle switching between main fragments
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The screen always comes back on home (put in place below), so the bar does not bring
        // back the tab it showed before the activity was recreated.
        bottomNavigationView.setSaveEnabled(false);
        // Each tap creates a new fragment instance and replaces the container. The tag passed to
        // replace is what findFragmentByTag and onRecordRestored later look up.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment;
                String tag;
                switch (item.getItemId()) {
                    case R.id.all_records:
                        fragment = RecordsTabTwoFragment.newInstance();
                        tag = "RecordsTabTwoFragment";
                        break;
                    case R.id.statistics:
                        fragment = new StatisticsFragment();
                        tag = "StatisticsFragment";
                        break;
                    case R.id.home:
                        fragment = MainFragment.newInstance();
                        tag = "MainFragment";
                        break;
                    // Any unrecognised item falls back to home, the same as R.id.home.
                    default:
                        fragment = MainFragment.newInstance();
                        tag = "MainFragment";
                        break;
                }

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.main_fragment_container, fragment, tag);
                ft.commit();

                // The FAB appears only on home, matching the visibility check in its own click
                // handler.
                if (fragment.getTag().equals("MainFragment")) {
                    fab.show();
                } else {
                    if(fab.isShown()) {
                        fab.hide();
                    }
                }

                // Keeps the cache in step with the fragment just committed, so onRecordRestored
                // addresses the right screen.
                setMFragment(fragment, tag);

                return true;
            }
        });

        // store installation date on first launch
        String install_date = storage.getStringProperty(INSTALLATION_DATE);

        // A missing install date marks the first launch. The date is stored in ISO form
        // (yyyy-MM-dd), and the bottle-quantity option starts enabled.
        if (install_date == null) {
            final ZonedDateTime zdt = ZonedDateTime.now(ZoneId.systemDefault());
            final LocalDate todayDate = zdt.toLocalDate();
            storage.addProperty(INSTALLATION_DATE, todayDate.toString());
            storage.addBooleanProperty("add_bottle_quantity", true);
        }

        // Every onCreate, including a recreate or a theme restart, puts a fresh home fragment in
        // the container. The is_first_launch argument tells it the activity has just started.
        MainFragment mainFragment = MainFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_first_launch", true);
        mainFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_fragment_container, mainFragment, "MainFragment");
        ft.commit();
        setMFragment(mainFragment, "MainFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // if user is pro, hide get pro and reset consent menu items
        if (isPro) {
            menu.findItem(R.id.action_pro).setVisible(false).setEnabled(false);
            menu.findItem(R.id.action_reset_eu_consent).setVisible(false).setEnabled(false);
        }

        // The consent-reset item shows only for non-pro users whose location is in the EEA or
        // unknown; either condition alone hides it.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        final boolean euUserCountry = consentInformation.isRequestLocationInEeaOrUnknown();

        if (!euUserCountry) {
            menu.findItem(R.id.action_reset_eu_consent).setVisible(false).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Every branch falls through to the super call; its return value is what the method
        // reports.
        switch (id) {
            case R.id.action_about:
                showAppAboutsDialog();
                break;
            case R.id.action_feedback:
                //write mail to developer
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    String no_mail_clients = getResources().getString(R.string.no_mail_clients);
                    Toast.makeText(getApplicationContext(), no_mail_clients, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_medicines:
                startActivity(new Intent(this, HealthCareActivity.class));
                break;
            case R.id.action_new_foods:
                startActivity(new Intent(this, NewFoodsActivity.class));
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, AccountSettingsActivity.class));
                break;
            case R.id.action_app_share:
                final Intent shareIntent = new Intent();
                final String appPackageName = getApplicationContext().getPackageName();
                shareIntent.setAction(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                startActivity(shareIntent);
                break;
            case R.id.action_pro:
                showProVersionDialog();
                break;
            // The helper exists only if onCreate created it (non-pro, launch count read 1 to 9),
            // so it is built on demand when missing.
            case R.id.action_reset_eu_consent:
                // reset the EU consent
                if(customGdprHelper != null) {
                    customGdprHelper.resetConsent();
                } else {
                    customGdprHelper = new CustomGdprHelper(this);
                    customGdprHelper.resetConsent();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; verifyPurchaseIfNeeded decides whether a billing query is actually
        // made.
        verifyPurchaseIfNeeded();
    }

    @Override
    public void onGetAllBabies(Cursor cursor) {
        // Copies the rows into babies in cursor order and closes the cursor in both branches. With
        // no rows the add-baby dialog opens. Cancelling that dialog reloads the list and opens it
        // again, so the screen keeps asking until a baby exists.
        mBabyCount = cursor.getCount();

        if (mBabyCount != 0) {
            // get all babies
            babies = new Baby[mBabyCount];
            int i = 0;
            cursor.moveToFirst();
            do {
                Baby baby = new Baby(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)),
                        cursor.getString(cursor.getColumnIndex("baby_id")),
                        cursor.getString(cursor.getColumnIndex("date_of_birth")),
                        cursor.getInt(cursor.getColumnIndex("theme_id")));
                babies[i] = baby;
                i++;
                cursor.moveToNext();
            } while (!cursor.isAfterLast());

            cursor.close();

            // fill spinner, the last item adds a new baby
            final String[] spinnerEntries = new String[mBabyCount + 1];
            for (i = 0; i < mBabyCount; i++) {
                spinnerEntries[i] = babies[i].getName();
            }
            spinnerEntries[mBabyCount] = getResources().getString(R.string.add_baby);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.spinner_baby_nav_item, spinnerEntries);
            spinner.setAdapter(adapter);

            // set current_baby_position value
            current_baby_position = storage.getIntProperty(CURRENT_BABY_POSITION);
            if (current_baby_position == -1) {
                current_baby_position = 0;
            }

            // The listener is attached before setSelection below, so the selection it triggers
            // goes through this code and loads the last-operations data for the chosen baby.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    // The add entry is never saved as the position. A cancelled or duplicate add
                    // resets the spinner to current_baby_position.
                    if (position == mBabyCount) {
                        showAddNewBabyDialog();
                    } else {
                        current_baby_id = babies[position].get_id();
                        current_baby_name = babies[position].getName();
                        current_baby_date = babies[position].getDate_of_birth();
                        current_baby_position = position;
                        storage.addIntProperty(CURRENT_BABY_POSITION, current_baby_position);
                        int theme_id_current = storage.getIntProperty(CURRENT_THEME_NUM);

                        int theme_id_from_baby = babies[position].getTheme_id();
                        // If the baby's theme differs from the stored one, the theme is saved and
                        // the activity is restarted with CLEAR_TOP. The new instance's onCreate
                        // applies the theme and reselects the saved position.
                        // getLastOperationsData below still runs in this instance.
                        if (theme_id_from_baby != theme_id_current) {
                            storage.addIntProperty(CURRENT_THEME_NUM, babies[position].getTheme_id());
                            // restart activity to apply the baby's theme
                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        dbOperations.getLastOperationsData();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Selects the saved baby, which fires onItemSelected and starts loading that baby's
            // last operations.
            spinner.setSelection(current_baby_position);

        } else {
            cursor.close();
            showAddNewBabyDialog();
        }

    }

    @Override
    public void onBabyAdded(Baby baby) {
        // Saves the count from before the insert as the position, then reloads. onGetAllBabies
        // rebuilds the spinner and selects that index.
        storage.addIntProperty(CURRENT_BABY_POSITION, mBabyCount);

        dbOperations.getAllBabies();
    }

    @Override
    public void onGetLastOperationsData() {
        // If home is in the container, only its wait screen is turned off. Otherwise a new
        // MainFragment replaces whatever is shown, and the cache is updated to match.
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");

        if(mainFragment != null) {
            mainFragment.setWaitScreen(false);
        } else {
            mainFragment = MainFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_fragment_container, mainFragment, "MainFragment");
            ft.commit();
            setMFragment(mainFragment, "MainFragment");
        }
    }

    @Override
    public void onRecordRestored() {
        // Only the records list and home get the refresh, each through its own DBOperations
        // callback interface. With any other tag, such as statistics, nothing is refreshed.
        if(mFragmentTag.equals("RecordsTabTwoFragment")) {
            DBOperations.RecordsRecyclerViewAsyncResponse fragment = (DBOperations.RecordsRecyclerViewAsyncResponse) mFragment;
            fragment.onRecordUpdated();
        } else if(mFragmentTag.equals("MainFragment")) {
            DBOperations.MainFragmentAsyncResponse fragment = (DBOperations.MainFragmentAsyncResponse) mFragment;
            fragment.onRecordUpdated();
        }
    }

    private void showAddNewBabyDialog() {
        DialogFragment dialog = AddNewBabyDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "AddNewBabyDialogFragment");
    }

    /**
     * A baby counts as a duplicate only when both name and date of birth match. New babies start
     * with PINK_GREEN, the same default as a first launch.
     */
    @Override
    public void onDialogPositiveClick(String babyName, String date_of_birth) {
        boolean baby_exists = false;
        // New profiles always start with the PINK_GREEN theme, whatever theme is currently
        // applied.
        Baby baby = new Baby(babyName, date_of_birth, Themes.PINK_GREEN);

        // if babies equals to null - do not check babies
        if (babies != null) {
            for (Baby mBaby : babies) {
                if (babyName.equals(mBaby.getName())
                        && date_of_birth.equals(mBaby.getDate_of_birth())) {
                    baby_exists = true;
                    // The add entry is still selected in the spinner, so the selection goes back
                    // to the current baby before the duplicate message is shown.
                    spinner.setSelection(current_baby_position);
                    String profile = getResources().getString(R.string.profile);
                    String already_exists = getResources().getString(R.string.already_exists);
                    Toast.makeText(getApplicationContext(), profile + babyName + ", " + date_of_birth +
                            "\"" + already_exists, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }

        if (!baby_exists) {
            // Only non-duplicates are stored; DBOperations then calls onBabyAdded, which saves the
            // position and reloads the list.
            dbOperations.addBaby(baby);
        }
    }

    @Override
    public void onDialogNegativeClick() {
        // With babies present, the spinner leaves the add entry and returns to the current baby.
        // With none, the reload finds zero rows and the add dialog opens again.
        if (mBabyCount != 0) {
            spinner.setSelection(current_baby_position);
        } else {
            dbOperations.getAllBabies();
        }
    }

    /**
     * Offers to restore a deleted record: undo adds it again through restoreRecord, and
     * onRecordRestored refreshes the shown fragment.
     */
    @Override
    public void onRecordDeleted(final Record record) {
        // The final record is captured by the undo listener, so the same object is passed back to
        // restoreRecord if the user taps undo.
        Snackbar.make(findViewById(R.id.coordinator), R.string.main_entry_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.main_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dbOperations.restoreRecord(record);
                    }
                }).show();
    }

    /**
     * Custom theme selection method
     * @param theme_id  theme id for choose
     */
    private void setCustomTheme(int theme_id) {
        // An id that matches no case leaves setTheme uncalled, so the activity keeps the theme
        // declared for it.
        switch (theme_id) {
            case Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink_NoActionBar);
                break;
            case Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal_NoActionBar);
                break;
            case Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen_NoActionBar);
                break;
            case Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink_NoActionBar);
                break;
            case Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen_NoActionBar);
                break;
            case Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan_NoActionBar);
                break;
            case Themes.RED_TEAL:
                setTheme(R.style.RedTeal_NoActionBar);
                break;
            case Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow_NoActionBar);
                break;
            case Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple_NoActionBar);
                break;
            case Themes.TEAL_RED:
                setTheme(R.style.TealRed_NoActionBar);
                break;
            case Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue_NoActionBar);
                break;
            case Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen_NoActionBar);
                break;
        }
    }

    private void showAppAboutsDialog() {
        // The dialog gets this activity as its listener, which routes its remove-ads action to
        // onRemoveAdsClick and so to the pro dialog.
        DialogFragment dialog = AppAboutsDialogFragment.newInstance(this);
        dialog.show(getSupportFragmentManager(), "AppAboutsDialogFragment");
    }

    @Override
    public void onRemoveAdsClick() {
        showProVersionDialog();
    }

    private void showProVersionDialog() {
        DialogFragment dialog = ProVersionDialogFragment.newInstance(this);
        dialog.show(getSupportFragmentManager(), "ProVersionDialogFragment");
    }

    @Override
    public void onEuDialogBuyProClick() {
        showProVersionDialog();
    }

    @Override
    public void onEuDialogCancel() {

    }

    @Override
    public BillingManager getBillingManager() {
        // Created on first use for users whose onCreate skipped billing, such as pro users or the
        // first launch; later calls reuse the same instance.
        if(mBillingManager == null) {
            mBillingManager = new BillingManager(this, this);
        }
        return mBillingManager;
    }

    @Override
    protected void onDestroy() {
        // Both helpers may never have been created, depending on pro status and launch count, so
        // each is released only when present.
        if(customGdprHelper != null) {
            customGdprHelper.onDestroy();
        }
        if(mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Only the first purchase in the list is checked for the "premium_version" SKU; an empty
        // list changes nothing. On a match, the pro and just-updated flags are stored and the
        // activity restarts, so onCreate runs again with isPro true, skips ads, and shows the
        // update toast.
        if(purchases.size() > 0 && purchases.get(0).getSku().equals("premium_version")) {
            storage.addBooleanProperty(IS_PRO, true);
            storage.addBooleanProperty(IS_PRO_JUST_UPDATED, true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPurchaseRestored() {
        // Restarts the activity so onCreate rebuilds the menu, ads and billing state from storage;
        // this method writes no flags itself.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void verifyPurchaseIfNeeded() {
        final ZonedDateTime zdt = ZonedDateTime.now(ZoneId.systemDefault());
        final LocalDate todayDate = zdt.toLocalDate();

        // With no stored date, purchases are queried whatever isPro is. With a stored date, the
        // query runs only for pro users once 20 days have passed: a check recorded on day 0 is
        // repeated on day 20 or any later resume. A date that fails to parse triggers a query only
        // when isPro is true.
        String verification_date = storage.getStringProperty(VERIFICATION_DATE);

        if(verification_date != null) {
            try {
                LocalDate last_verification_date = LocalDate.parse(verification_date);
                LocalDate check_date = last_verification_date.plusDays(20);

                if(isPro && !todayDate.isBefore(check_date)) {
                    verifyPurchase();
                }
            } catch (Exception e) {
                if(isPro) {
                    verifyPurchase();
                }
            }

        } else {
            verifyPurchase();
        }
    }

    private void verifyPurchase() {
        BillingManager.QueryPurchaseListener queryPurchaseListener = new BillingManager.QueryPurchaseListener() {
            @Override
            public void onQueryPurchasesFinished(boolean isProActual, int responseCode) {
                // Only an OK response (0) changes the flag and records today's date. Any other
                // code leaves both as they were, so the date check runs again on the next resume.
                if(responseCode == 0) { // OK response code

                    if(isProActual) {
                        // Storage is written only when the result differs from isPro, which keeps
                        // the stored flag and the static field in step.
                        if(!isPro) {
                            storage.addBooleanProperty(IS_PRO, true);
                            isPro = true;
                        }
                    } else {
                        if(isPro) {
                            storage.addBooleanProperty(IS_PRO, false);
                            isPro = false;
                        }
                    }

                    ZonedDateTime zdt = ZonedDateTime.now(ZoneId.systemDefault());
                    LocalDate todayDate = zdt.toLocalDate();

                    // Today's date becomes the start of the next 20-day window counted in
                    // verifyPurchaseIfNeeded.
                    storage.addProperty(VERIFICATION_DATE, todayDate.toString());
                }
            }
        };

        getBillingManager().queryPurchases(queryPurchaseListener);
    }

    /**
     * When no tag is given, the fragment's own tag is used. mFragmentTag then comes from the
     * fragment manager, which onRecordRestored relies on for its string comparisons.
     */
    public void setMFragment(Fragment fragment, String tag) {
        mFragment = fragment;
        if(tag != null) {
            mFragmentTag = tag;
        } else {
            mFragmentTag = mFragment.getTag();
        }
    }
}
