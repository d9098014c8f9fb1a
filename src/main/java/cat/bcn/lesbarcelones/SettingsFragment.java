/*
 * Drives the settings screen: two tab buttons switch between a preferences panel and an info
 * panel, three language rows record a language choice, and an update row runs UpdateAsyncTask to
 * refresh the database. The language stored under LOCALE_PREFERENCE when the view is built becomes
 * originalLang and sets the first check mark. Later taps are saved as the current locale on a
 * first-run screen, or as the next locale otherwise, with a restart note shown when they differ
 * from originalLang. UpdateAsyncTask reports back through onUpdateDb, which shows a result dialog
 * and refreshes the last-update label. ConnectionsSingleton callbacks are registered in
 * startDownload and removed in onFileDownloaded.
 */
package cat.bcn.lesbarcelones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cat.bcn.lesbarcelones.AsyncTasks.UpdateAsyncTask;
import cat.bcn.lesbarcelones.Core.CustomApplication;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionUtils;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionsListener;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.ConnectionsSingleton;
import cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils.Utils;

/**
 * Implements two callback interfaces so the fragment itself can be handed to ConnectionsSingleton
 * as an observer and to UpdateAsyncTask as its listener.
 */
public class SettingsFragment extends BaseFragment implements ConnectionsListener, UpdateAsyncTask.UpdateDbInterface {

    public static final String ROOT_FOLDER_ES = new String("/sdcard/lesbarcelones/es/");
    public static final String ROOT_FOLDER_EN = new String("/sdcard/lesbarcelones/en/");
    public static final String ROOT_FOLDER_CA = new String("/sdcard/lesbarcelones/ca/");
    public static final String TAG = "Settings";
    /**
     * LOCALE_PREFERENCE holds the active language code and is read once per onCreateView.
     * NEXT_LOCALE_PREFERENCE takes a choice made outside the first run.
     */
    public static final String LOCALE_PREFERENCE = "localePreference";
    public static final String NEXT_LOCALE_PREFERENCE = "nextLocalePreference";
    public static final String CATALAN = "ca";
    public static final String SPANISH = "es";
    public static final String ENGLISH = "en";
    /**
     * Integer codes for the three languages, turned into the "ca"/"es"/"en" strings by
     * getLanguageStr and into check marks by showHideOkImages. Any other value falls to the
     * default branch in both.
     */
    public static final int CA = 1;
    public static final int ES = 2;
    public static final int EN = 3;
    private View view;
    /**
     * Current language code; set by each language tap and by configureLanguageAndLaunchDownload,
     * and read by startDownload to pick the language string.
     */
    private int languageSelected;
    private ImageView caImg;
    private RelativeLayout caBtn;
    private ImageView esImg;
    private RelativeLayout esBtn;
    private ImageView enImg;
    private RelativeLayout enBtn;
    private RelativeLayout updateBdBtn;
    private TextView restartMsg;
    /**
     * True when the fragment was created with "first_time" in its arguments. It decides whether a
     * choice goes straight to LOCALE_PREFERENCE and whether the restart note is ever touched.
     */
    private boolean firstTime = false;
    /**
     * Locale code read when the view was built. It is not updated by taps, so every later choice
     * is compared against this same starting value.
     */
    private String originalLang;
    private boolean firstTimeShowDownloadMessage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.informacio_activity, container, false);
        ((CustomApplication) getActivity().getApplication()).trackEvent("Menú", "Preferències");

        firstTimeShowDownloadMessage = true;
        final Button btnPrefs = (Button) view.findViewById(R.id.setting_pref_btn);
        final Button btnInfo = (Button) view.findViewById(R.id.setting_info_btn);
        btnPrefs.setSelected(true);
        btnInfo.setSelected(false);
        // The two tab listeners are mirror images: each selects its own button, deselects the
        // other and shows only its own panel. This keeps exactly one panel visible.
        btnPrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrefs.setSelected(true);
                btnInfo.setSelected(false);
                view.findViewById(R.id.settings_setting).setVisibility(View.VISIBLE);
                view.findViewById(R.id.settings_info).setVisibility(View.GONE);
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrefs.setSelected(false);
                btnInfo.setSelected(true);
                view.findViewById(R.id.settings_setting).setVisibility(View.GONE);
                view.findViewById(R.id.settings_info).setVisibility(View.VISIBLE);
            }
        });

        // With no stored locale the screen behaves as if Catalan were chosen, so the Catalan check
        // mark is shown.
        originalLang = Utils.getValueFromSharedPreferences(getActivity(), LOCALE_PREFERENCE, "ca");

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle, even an empty one.
        firstTime = getArguments().getBoolean("first_time", false);
        caImg = (ImageView) view.findViewById(R.id.ca_img);
        esImg = (ImageView) view.findViewById(R.id.es_img);
        enImg = (ImageView) view.findViewById(R.id.en_img);

        restartMsg = (TextView) view.findViewById(R.id.settings_restart);
        restartMsg.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        TextView versionTv = (TextView) view.findViewById(R.id.settings_version);
        versionTv.setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        try {
            // Builds the label by joining the localized prefix and versionName with no separator.
            // If the package lookup throws, the label keeps whatever text the layout gave it.
            versionTv.setText(String.format("%s%s", getString(R.string.settings_version), getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        caBtn = (RelativeLayout) view.findViewById(R.id.ca_rl);
        caBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The restart note is decided before the choice is saved. Example: originalLang
                // "ca", tapping Spanish shows the note; tapping Catalan again hides it, because
                // the comparison is always with the value read at start.
                showRestartMsg(CATALAN);

                languageSelected = CA;
                setLanguageToSharedPrefsIfFirstTime(CATALAN);
                configureLanguageAndLaunchDownload(CA);

            }
        });
        esBtn = (RelativeLayout) view.findViewById(R.id.es_rl);
        esBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRestartMsg(SPANISH);

                languageSelected = ES;
                setLanguageToSharedPrefsIfFirstTime(SPANISH);
                configureLanguageAndLaunchDownload(ES);

            }
        });
        enBtn = (RelativeLayout) view.findViewById(R.id.en_rl);
        enBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRestartMsg(ENGLISH);
                languageSelected = EN;
                setLanguageToSharedPrefsIfFirstTime(ENGLISH);
                configureLanguageAndLaunchDownload(EN);

            }
        });
        updateBdBtn = (RelativeLayout) view.findViewById(R.id.update_bbdd_rl);
        updateBdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On Wi-Fi the update starts at once with no prompt. Only the mobile-data path
                // below asks first.
                if (ConnectionUtils.isWifiOn(getActivity())) {
                    lauchUpdateDbTask();
                } else {
                    // on mobile data, ask before downloading
                    if (ConnectionUtils.isOnline(getActivity())) {
                        AlertDialog.Builder dBuilder = new AlertDialog.Builder(
                                getActivity());
                        dBuilder.setTitle(getString(R.string.actualizacion))
                                .setMessage(getString(R.string.consumoTarifaDatosMessage))
                                .setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int which) {
                                        lauchUpdateDbTask();
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();

                    }
                }

            }
        });
        btnPrefs.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        btnInfo.setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        ((TextView) view.findViewById(R.id.settings_language_section)).setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        ((TextView) view.findViewById(R.id.settings_update_section)).setTypeface(SingletonApp.INSTANCE.getFontBold(getActivity()));
        ((TextView) caBtn.findViewById(R.id.ca_tv)).setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        ((TextView) esBtn.findViewById(R.id.es_tv)).setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        ((TextView) enBtn.findViewById(R.id.en_tv)).setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));
        ((TextView) view.findViewById(R.id.settings_info_desc_tv)).setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));


        ((TextView) updateBdBtn.findViewById(R.id.update_bbdd_tv)).setTypeface(SingletonApp.INSTANCE.getFontRegular(getActivity()));


        showLastUpdateDate();
        // Restores the check mark for the stored language. A stored value other than ca, en or es
        // matches no branch, so no mark is shown and languageSelected keeps its default of 0.
        if (originalLang.equalsIgnoreCase(CATALAN)) {
            configureLanguageAndLaunchDownload(CA);
        } else if (originalLang.equalsIgnoreCase(ENGLISH)) {
            configureLanguageAndLaunchDownload(EN);
        } else if (originalLang.equalsIgnoreCase(SPANISH)) {
            configureLanguageAndLaunchDownload(ES);
        }
        firstTimeShowDownloadMessage = false;
        setActionBarTitle(getString(R.string.preferencias));
        restoreActionBar();
        return view;
    }

    /**
     * Only acts outside the first run. On a first-run screen the note keeps whatever visibility
     * the layout gave it.
     */
    private void showRestartMsg(String langSelected) {
        if (!firstTime) {
            if (!langSelected.equalsIgnoreCase(originalLang))
                restartMsg.setVisibility(View.VISIBLE);
            else
                restartMsg.setVisibility(View.GONE);
        }
    }

    // On first run the language is stored directly; otherwise it is stored as the next locale
    private void setLanguageToSharedPrefsIfFirstTime(String language) {
        if (firstTime) {
            Utils.saveValueInSharedPreferences(getActivity(), LOCALE_PREFERENCE, language);

        } else {
            Utils.saveValueInSharedPreferences(getActivity(), SettingsFragment.NEXT_LOCALE_PREFERENCE, language);
        }

    }

    /**
     * Registering the fragment as listener is what routes the task's result to onUpdateDb. Each
     * call creates a new task, because one AsyncTask instance can execute only once.
     */
    private void lauchUpdateDbTask() {
        UpdateAsyncTask cTask = new UpdateAsyncTask(getActivity());
        cTask.setmListener(SettingsFragment.this);
        cTask.execute();
    }

    private void showLastUpdateDate() {
        // The stored timestamp defaults to an empty string. When the formatted date comes back
        // empty, the label is cleared rather than showing the prefix alone.
        String date = Utils.getDateFromTimeStamp(Utils.getValueFromSharedPreferences(getActivity(), SingletonApp.LAST_UPDATE, ""));
        ((TextView) view.findViewById(R.id.settings_last_update)).setText("".equals(date) ? "" : getString(R.string.settings_last_update) + date);
    }

    /**
     * Only moves the check mark and records the code; no download is started here.
     */
    private void configureLanguageAndLaunchDownload(int lang) {
        showHideOkImages(lang);
        languageSelected = lang;
    }

    private void startDownload() {
        // The observer is registered before downLoadFile is called so that callbacks raised by the
        // download reach this fragment. The language string comes from languageSelected, so that
        // field must already hold CA, ES or EN.
        ConnectionsSingleton.getInstance().registerObserver(this);
        ConnectionsSingleton.getInstance().downLoadFile(getActivity(),
                "http://content.example/labs/city/horta/",
                getLanguageStr(languageSelected));
    }

    /**
     * INVISIBLE rather than GONE keeps each row's layout unchanged while only the mark appears or
     * disappears. An unknown code leaves all three marks as they were.
     */
    private void showHideOkImages(int lang) {
        switch (lang) {
            case CA:
                caImg.setVisibility(View.VISIBLE);
                esImg.setVisibility(View.INVISIBLE);
                enImg.setVisibility(View.INVISIBLE);
                break;
            case ES:
                caImg.setVisibility(View.INVISIBLE);
                esImg.setVisibility(View.VISIBLE);
                enImg.setVisibility(View.INVISIBLE);
                break;
            case EN:
                caImg.setVisibility(View.INVISIBLE);
                esImg.setVisibility(View.INVISIBLE);
                enImg.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Returns null for any code other than CA, ES or EN, for example the initial value 0.
     */
    private String getLanguageStr(int lang) {
        String lng = null;
        switch (lang) {
            case CA:
                lng = CATALAN;
                break;
            case ES:
                lng = SPANISH;
                break;
            case EN:
                lng = ENGLISH;
                break;
            default:
                break;
        }
        return lng;
    }

    @Override
    public void onCheckResponseOK(long timestamp, String filePath) {
        Toast.makeText(getActivity(), "descarga ok", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileDownloaded() {
        // Removes the observer added in startDownload, so later download events no longer reach
        // this fragment.
        ConnectionsSingleton.getInstance().unregisterObserver(this);
    }

    /**
     * Callback from UpdateAsyncTask. It builds the dialog from getActivity(), so it does nothing
     * once the user has left this screen; the date shows when the screen opens again.
     */
    @Override
    public void onUpdateDb(boolean isOk) {
        if (!isAdded()) {
            return;
        }
        String msg;
        if (isOk) {
            msg = getString(R.string.updateDbDone);
            // The label is refreshed only on success, since a failed update leaves the stored
            // timestamp as it was.
            showLastUpdateDate();
        } else {
            msg = getString(R.string.settings_bbdd_update_error_msg);
        }

        // The same single-button dialog is used for both outcomes; only the message differs.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(msg).setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).create().show();
    }
}
