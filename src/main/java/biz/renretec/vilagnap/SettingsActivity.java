/*
 * Configuration screen for one home-screen widget. It loads the preferences file named after the
 * widget id and shows the saved notification, text color, background, alignment and sort choices.
 * Every change is staged on one shared editor. Nothing is written until the done menu item commits
 * that editor. On first setup the widget id is then returned as the result, and about a second
 * later an update broadcast makes VilagnapProvider redraw that widget from the same keys.
 */
package biz.renretec.vilagnap;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import biz.renretec.lib.AdapterLinearLayout;
import biz.renretec.lib.ColorPickerDialog;

public class SettingsActivity
        extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Label whose background and text color preview the current choices; it is also the click
     * target that opens the color picker.
     */
    private TextView colorChoose;
    /**
     * Background drawable id currently selected, kept so the background list can mark the matching
     * row each time it is rebuilt.
     */
    private int bgResource;
    private AdapterLinearLayout chooseBackground;
    private int appWidgetId;
    private SharedPreferences preferences;
    /**
     * Single editor shared by all listeners; changes stay pending here until onOptionsItemSelected
     * commits them.
     */
    private SharedPreferences.Editor edit;
    /**
     * True when the widget's preferences file held no values when opened, which marks a widget
     * that was never configured.
     */
    private boolean firstSetup = false;

    /**
     * Preference keys shared with VilagnapProvider, which reads them from the same per-widget
     * file.
     */
    public static final String GRAVITY = "Gravity";
    public static final String BG_RESOURCE = "BgResource";
    public static final String COLOR = "Color";
    public static final String NOTIFICATION = "Notification";
    public static final String SORT = "Sort";

    /**
     * Values stored under SORT; the provider maps FORWARD and REVERSE to length comparators and
     * any other value to alphabetical order.
     */
    public static final int ALPHA = 0;
    public static final int FORWARD = 1;
    public static final int REVERSE = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The id must be read before loadPreferences, because the preferences file name is derived
        // from it.
        appWidgetId = getAppWidgetIdFromIntent(getIntent());
        loadPreferences();

        CheckBox checkNotification = findViewById(R.id.check_notification);
        checkNotification.setChecked(preferences.getBoolean(NOTIFICATION, false));
        checkNotification.setOnCheckedChangeListener(this);

        colorChoose = findViewById(R.id.choose_color);
        int color = preferences.getInt(COLOR, Color.WHITE);

        // A stored id that no longer resolves to a resource throws here; the exception is only
        // printed and the label keeps its layout background.
        bgResource = preferences.getInt(BG_RESOURCE, R.drawable.bg);
        try {
            colorChoose.setBackgroundResource(bgResource);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        colorChoose.setTextColor(color);
        colorChoose.setOnClickListener(this);

        chooseBackground = findViewById(R.id.chose_background);
        chooseBackground.setOnItemClickListener(this);
        // The list is built after bgResource is loaded, so the saved background row is shown as
        // checked, with its sample text in the saved color.
        setupChooseBackGround(color);

        int align = preferences.getInt(GRAVITY, Gravity.START);
        switch (align) {
            case Gravity.END:
                ((RadioButton) findViewById(R.id.align_end)).setChecked(true);
                break;
            case Gravity.CENTER:
                ((RadioButton) findViewById(R.id.align_center)).setChecked(true);
                break;
            // START and unknown values check no button here, leaving the layout's initial radio
            // state unchanged.
            case Gravity.START:
            default:
                break;
        }
        ((RadioGroup) findViewById(R.id.align)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the end or center button is staged as START.
            if (checkedId == R.id.align_end) {
                edit.putInt(GRAVITY, Gravity.END);
            } else if (checkedId == R.id.align_center) {
                edit.putInt(GRAVITY, Gravity.CENTER);
            } else {
                edit.putInt(GRAVITY, Gravity.START);
            }
        });

        int sort = preferences.getInt(SORT, ALPHA);
        switch (sort) {
            case FORWARD:
                ((RadioButton) findViewById(R.id.sort)).setChecked(true);
                break;
            case REVERSE:
                ((RadioButton) findViewById(R.id.sort_reverse)).setChecked(true);
                break;
            // ALPHA and unknown values leave the layout's initial radio state unchanged.
            default:
                break;
        }
        ((RadioGroup) findViewById(R.id.sort_by)).setOnCheckedChangeListener((group, checkedId) -> {
            // Unrecognized ids fall back to ALPHA, which matches the provider's default
            // comparator.
            if (checkedId == R.id.sort_reverse) {
                edit.putInt(SORT, REVERSE);
            } else if (checkedId == R.id.sort) {
                edit.putInt(SORT, FORWARD);
            } else {
                edit.putInt(SORT, ALPHA);
            }
        });

        AdViewHelper.setup(findViewById(R.id.adView), getApplicationContext());
    }

    private void loadPreferences() {
        // One private preferences file per widget, named by the decimal widget id, so each widget
        // keeps separate settings.
        preferences = getSharedPreferences(String.valueOf(appWidgetId), MODE_PRIVATE);
        edit = preferences.edit();
        // getAll is checked before any edit is applied; an empty file means this widget has no
        // saved settings yet.
        firstSetup = preferences.getAll().isEmpty();
    }

    @Override
    public void onClick(View view) {
        // Rows of the background list carry a RadioButtonGroupAdapter.ViewHolder tag; their clicks
        // arrive here because onCreate registered this activity as the list's item listener.
        if (view.getTag() instanceof RadioButtonGroupAdapter.ViewHolder) {
            RadioButtonGroupAdapter.ViewHolder holder = (RadioButtonGroupAdapter.ViewHolder) view.getTag();
            // The background is stored before the list is rebuilt, so the rebuilt list checks the
            // row just picked.
            setBgResource(holder.getCustomRadioButton().getBgResource());
            setupChooseBackGround(holder.getCustomRadioButton().getTextColor());
        } else if (view.getId() == R.id.choose_color) {
            // The picker starts from the saved color, because values staged on edit are not
            // visible through preferences until commit.
            new ColorPickerDialog(this, preferences.getInt(COLOR, Color.WHITE), color -> {
                ((TextView) view).setTextColor(color);
                // The list is rebuilt so every row's sample text uses the new color.
                setupChooseBackGround(color);
                edit.putInt(COLOR, color);
            }).show();
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the notification check box reports here; the value is staged, not saved.
        edit.putBoolean(NOTIFICATION, isChecked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {
            // commit writes synchronously, so the values are stored before the delayed update
            // broadcast makes the provider read them.
            edit.commit();
            if (firstSetup) {
                // Returning the widget id with RESULT_OK reports a successful configuration to the
                // launcher; it is set only for a widget configured for the first time.
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            }
            // The update broadcast is posted for about one second later, after finish has been
            // called.
            new Handler().postDelayed(this::sendUpdateIntent, 1000);
            finish();
            return true;
        } else if (id == R.id.search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setBgResource(int bgResourceId) {
        bgResource = bgResourceId;
        // Updates the field, the preview label and the staged preference together so all three
        // agree.
        colorChoose.setBackgroundResource(bgResourceId);
        edit.putInt(BG_RESOURCE, bgResourceId);
    }

    private void setupChooseBackGround(int color) {
        // A fresh adapter each time: four fixed options, each showing sample text in the given
        // color and marked checked when its drawable equals bgResource.
        chooseBackground.setAdapter(new RadioButtonGroupAdapter()
                .add(new CustomRadioButton(R.string.transparent, android.R.color.transparent, color, android.R.color.transparent == bgResource))
                .add(new CustomRadioButton(R.string.gray, R.drawable.bg, color, R.drawable.bg == bgResource))
                .add(new CustomRadioButton(R.string.red, R.drawable.bg_red, color, R.drawable.bg_red == bgResource))
                .add(new CustomRadioButton(R.string.blue, R.drawable.bg_blue, color, R.drawable.bg_blue == bgResource)));
    }

    private void sendUpdateIntent() {
        // Explicit broadcast to the provider with only this widget's id in EXTRA_APPWIDGET_IDS,
        // plus the firstSetup flag as an extra.
        sendBroadcast(new Intent(this, VilagnapProvider.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId})
                .putExtra(VilagnapProvider.FIRST_SETUP, firstSetup));
    }

    private int getAppWidgetIdFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras, or without the widget id extra, INVALID_APPWIDGET_ID is returned, and
        // the preferences file is then named after that value.
        return bundle == null ? AppWidgetManager.INVALID_APPWIDGET_ID : bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

}
