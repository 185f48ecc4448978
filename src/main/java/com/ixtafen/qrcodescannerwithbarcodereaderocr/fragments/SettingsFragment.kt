/*
 * Runs the app's settings screen, built from stored preference strings. When the view is created,
 * each saved value is read into the seek bar, switches and status labels. User input writes each
 * new value straight back through PrefsHelper, so no separate save step is needed. The theme
 * picker and the pro-upgrade dialog share one AlertDialog slot, and a marker string records which
 * one is open so that a saved state can reopen it. Purchase actions are passed to the host
 * activity through casts to callback interfaces. The back button replaces this fragment with the
 * scanner fragment.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.ixtafen.qrcodescannerwithbarcodereaderocr.ResultCallback
import com.ixtafen.qrcodescannerwithbarcodereaderocr.MainActivity
import com.ixtafen.qrcodescannerwithbarcodereaderocr.PrefsHelper
import com.ixtafen.qrcodescannerwithbarcodereaderocr.R
import com.ixtafen.qrcodescannerwithbarcodereaderocr.Interfaces.ActivityRecreatedVariablesReset

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Settings fragment that also acts as a CoroutineScope, with its context delegated to the
 * MainScope held in coroutineScope.
 */
class SettingsFragment : Fragment(), CoroutineScope {

    /**
     * Inside this class, `context` refers to this field, not to the fragment's own context. It is
     * set only in onViewCreated, and only when the fragment is added. Every later `context!!`
     * depends on that assignment.
     */
    private var context: Context? = null
    /**
     * Holds "True" when the stored flag says so. Only together with INAPP_PURCHASE == "PURCHASED"
     * does it unlock the pro parts of the screen and the theme dialog.
     */
    private var installedFromPlay: String? = ""
    /**
     * Read once in onViewCreated. It picks the lock icon colour and the preselected radio button
     * in the theme dialog. Confirming a theme does not update it, because that path recreates the
     * activity.
     */
    private var currentTheme: String? = null
    /**
     * Marker for the open dialog: " " means none, "THEME_CHANGE" means the theme picker and
     * "REMOVE_ADS" means the pro dialog. onSaveInstanceState reads it to decide what to restore.
     */
    private var dialogAction: String? = null
    /**
     * Main-thread scope that supplies coroutineContext below.
     */
    private val coroutineScope = MainScope()

    private var backButton: Button? = null
    private var restoreIapButton: Button? = null
    private var removeAdsButton: Button? = null
    private var themeSettingsButton: Button? = null
    private var matchSystemThemeSwitch: SwitchMaterial? = null
    private var saveHistorySwitch: SwitchMaterial? = null
    private var nightModeStatusText: TextView? = null
    private var iapPurchasedText: TextView? = null
    private var benchmarkSeekBar: SeekBar? = null
    /**
     * Single dialog slot shared by the theme and pro dialogs. It always holds whichever dialog was
     * created last, and that is the one that the dismiss and isShowing checks act on.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Cached pending-purchase flag. Each purchase entry point reloads it from the
     * "PRODUCT_PURCHASED_AND_PENDING" preference before using it.
     */
    private var purchasePending: Boolean? = false
    /**
     * Cached copy of "SAVE_BENCHMARK_HISTORY". It is kept in the same mixed spellings the code
     * stores: "True" for on and "FALSE" for off.
     */
    private var saveHistoryValue: String? = null
    /**
     * Cached copy of "MATCH_SYSTEM_THEME", using the same "True"/"FALSE" spellings as the
     * save-history value.
     */
    private var matchSystemThemeValue: String? = null

    /**
     * Makes coroutines launched on this fragment run in the MainScope's context.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Only inflates the layout; all view lookups and listeners are set up afterwards in
     * onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Dismisses whichever dialog is in the shared slot before the fragment goes away, so no dialog
     * stays on screen for a destroyed fragment. Any exception is logged and swallowed, and
     * super.onDestroy() is called last in every case.
     */
    override fun onDestroy() {
        //dismiss any dialog that is open

        try {
            if (alertDialog != null)
                if (alertDialog!!.isShowing) {
                    alertDialog!!.dismiss()
                }

        } catch (e: Exception) {

            Log.d("Exception Handled", "Handled")

        }

        super.onDestroy()
    }


    /**
     * Reloads the pending-purchase flag when the fragment pauses. If the context field was never
     * set, the `!!` throws, and the catch only logs it.
     */
    override fun onPause() {
        super.onPause()
        //check if purchase is in pending state
        try {
            val purchasePendingtext =
                PrefsHelper.getString(
                    this@SettingsFragment.context!!,
                    "PRODUCT_PURCHASED_AND_PENDING"
                )
            // Only the exact string "True" gives true; null or any other stored value gives false.
            purchasePending = purchasePendingtext == "True"
        } catch (e: Exception) {

            Log.d("Exception Handled", "Handled")
        }


    }


    /**
     * Writes a restore key only while a dialog is actually showing. The key matches dialogAction;
     * for example, an open theme picker stores "THEME_CHANGE" = "TRUE". onViewCreated later reads
     * that key back to reopen the same dialog.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        try {

            if (alertDialog != null) if (alertDialog!!.isShowing) {

                if (dialogAction == "THEME_CHANGE") {
                    outState.putString("THEME_CHANGE", "TRUE")
                } else if (dialogAction == "REMOVE_ADS") {
                    outState.putString("REMOVE_ADS", "TRUE")
                }
            }
        } catch (e: Exception) {
            Log.d("Exception", "Handled")
        }


    }


    /**
     * Binds the views and loads every stored setting into them before attaching listeners. It then
     * reopens a dialog if the saved state recorded one. Everything runs only while the fragment is
     * added, because the context field is assigned inside that guard.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        backButton = view.findViewById(R.id.settings_Back_Button)
        themeSettingsButton = view.findViewById(R.id.theme_Settings_TextView)
        nightModeStatusText = view.findViewById(R.id.text_NightMode)
        restoreIapButton = view.findViewById(R.id.settings_Restore_IAP)
        removeAdsButton = view.findViewById(R.id.remove_Ads_Settings)
        iapPurchasedText = view.findViewById(R.id.text_IAP_Purchased)
        matchSystemThemeSwitch = view.findViewById(R.id.switch_match_system_theme)
        saveHistorySwitch = view.findViewById(R.id.switch_save_viewed_history)
        // Starts with no dialog marked as open.
        dialogAction = " "
        benchmarkSeekBar = view.findViewById(R.id.benchmark_Settings_Grid_Count_SeekBar)


        // Every preference call below needs the context field assigned on the next line, so
        // nothing is wired up if the fragment is not added.
        if (isAdded) {

            // Stores the host activity as the context used by every later PrefsHelper call, dialog
            // builder and snackbar.
            context = activity
            installedFromPlay =
                PrefsHelper.getString(context!!, "APP_INSTALLED_FROM_GOOGLE_PLAY")
            saveHistoryValue = PrefsHelper.getString(context!!, "SAVE_BENCHMARK_HISTORY")
            val fileCount = PrefsHelper.getInt(this.context!!, "BENCHMARK_SETTINGS_FILE_COUNT")
            // Maps the stored file count to a seek bar position: 5000→0, 10000→1, 15000→2. Any
            // other stored value leaves the progress set by the layout.
            when (fileCount) {
                5000 -> benchmarkSeekBar?.progress = 0
                10000 -> benchmarkSeekBar?.progress = 1
                15000 -> benchmarkSeekBar?.progress = 2

            }

            // The listener writes the inverse mapping, so positions 0, 1 and 2 store 5000, 10000
            // and 15000. It is attached after the initial progress is set, so that assignment does
            // not trigger a write.
            benchmarkSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {

                    // Ignores progress changes made from code; only a user drag stores a new count
                    // and shows the matching snackbar.
                    if (fromUser) {
                        when (progress) {
                            0 -> {
                                PrefsHelper.putInt(
                                    this@SettingsFragment.context!!,
                                    "BENCHMARK_SETTINGS_FILE_COUNT",
                                    5000
                                )
                                showSnackbar(
                                    "Low preset (5K .txt files)",
                                    this@SettingsFragment.context!!
                                )
                            }
                            1 -> {
                                PrefsHelper.putInt(
                                    this@SettingsFragment.context!!,
                                    "BENCHMARK_SETTINGS_FILE_COUNT",
                                    10000
                                )
                                showSnackbar(
                                    "Default preset (10K .txt files)",
                                    this@SettingsFragment.context!!
                                )
                            }
                            2 -> {
                                PrefsHelper.putInt(
                                    this@SettingsFragment.context!!,
                                    "BENCHMARK_SETTINGS_FILE_COUNT",
                                    15000
                                )
                                showSnackbar(
                                    "High preset (15K .txt files)",
                                    this@SettingsFragment.context!!
                                )
                            }
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })

            // Sets the switch state before attaching its listener. The handler also requires
            // isPressed, so this programmatic check never writes the preference.
            saveHistorySwitch?.isChecked = saveHistoryValue == "True"

            saveHistorySwitch?.setOnCheckedChangeListener { compoundButton, isChecked ->

                onSaveHistoryToggled(compoundButton, isChecked)
            }


            backButton?.setOnClickListener { onBackButtonClicked() }


            // Loads the pending flag at startup so the purchase buttons start from the stored
            // state.
            val purchasePendingTxt =
                PrefsHelper.getString(
                    this@SettingsFragment.context!!,
                    "PRODUCT_PURCHASED_AND_PENDING"
                )
            purchasePending = purchasePendingTxt == "True"
            restoreIapButton?.setOnClickListener { onRestorePurchaseClicked() }
            // Looks the icon up through this.view, which at this point is the same view that was
            // just created.
            val purchaseProIcon = this.view?.findViewById<ImageView>(R.id.purchaseProIcon)
            purchaseProIcon?.setOnClickListener {
                onPurchaseIconClicked()
            }

            // Both conditions must hold to unlock the pro state. When they do, the remove-ads
            // button and the purchase icon are hidden, the label reads "Yes" and the pro seek bar
            // is shown.
            if (PrefsHelper.getString(this@SettingsFragment.context!!, "INAPP_PURCHASE") == "PURCHASED") {
                if (installedFromPlay == "True") {
                    removeAdsButton?.visibility = View.GONE
                    iapPurchasedText?.text = "Yes"
                    this.view?.findViewById<ImageView>(R.id.purchaseProIcon)!!.visibility = View.GONE
                    val proSeekBar = this.view?.findViewById<SeekBar>(R.id.proSeekBar)
                    proSeekBar?.visibility = View.VISIBLE
                }
            }


            removeAdsButton?.setOnClickListener { onRemoveAdsClicked() }
            currentTheme = PrefsHelper.getString(this@SettingsFragment.context!!, "Current_Theme")
            // Only these three night themes count as "Active". Every other stored theme, including
            // null, shows "Inactive".
            if (currentTheme == "NIGHT_MODE" || currentTheme == "NIGHT_BLUE_MODE" ||
                currentTheme == "NIGHT_GRAY_MODE"
            ) {
                nightModeStatusText?.text = "Active"
            } else {
                nightModeStatusText?.text = "Inactive"
            }

            themeSettingsButton?.setOnClickListener { onThemeSettingsClicked() }
            matchSystemThemeValue =
                PrefsHelper.getString(this@SettingsFragment.context!!, "MATCH_SYSTEM_THEME")
            Log.d("matchSystemThemeStr1", "match system theme :$matchSystemThemeValue")
            // Checks the switch only for an exact "True". As with the save-history switch, the
            // state is set before the listener is attached.
            matchSystemThemeSwitch?.isChecked = matchSystemThemeValue == "True"
            matchSystemThemeSwitch?.setOnCheckedChangeListener { compoundButton, isChecked ->
                onMatchSystemThemeToggled(
                    compoundButton,
                    isChecked
                )
            }

            // Reopens the dialog recorded by onSaveInstanceState. The theme branch sets
            // dialogAction itself, while showProDialog sets its own marker, so a second rotation
            // records the same dialog again.
            if (savedInstanceState != null) {
                try {
                    val themeDialogStr = savedInstanceState.getString("THEME_CHANGE")
                    val proDialogStr = savedInstanceState.getString("REMOVE_ADS")
                    Log.d("savedinstanceAppManager", "Not null")
                    // The theme key is tested first. onSaveInstanceState writes only one of the
                    // two keys, so at most one dialog is reopened.
                    if (themeDialogStr == "TRUE") {
                        dialogAction = "THEME_CHANGE"
                        showThemeDialog()
                    } else if (proDialogStr == "TRUE") {
                        showProDialog()
                    }

                } catch (e: Exception) {
                    Log.d("Exception", "Handled")
                }
            }

        }
    }

    /**
     * Saves the switch only on a real press, so programmatic isChecked changes are ignored. It
     * writes only when the stored string is exactly the opposite value. For example, stored
     * "FALSE" plus the user turning the switch on stores "True". Any other stored value, such as
     * an absent one, leaves the preference unchanged.
     */
    private fun onSaveHistoryToggled(compoundButton: CompoundButton, isChecked: Boolean) {

        if (compoundButton.isPressed) {
            if (isChecked) {
                //switch has been turned on, store the new value
                if (PrefsHelper.getString(this@SettingsFragment.context!!, "SAVE_BENCHMARK_HISTORY") == "FALSE") {
                    PrefsHelper.putString(this@SettingsFragment.context!!,
                        "SAVE_BENCHMARK_HISTORY",
                        "True")
                    saveHistoryValue = "True"
                }
            } else if (!isChecked) {
                //switch has been turned off, store the new value
                if (PrefsHelper.getString(this@SettingsFragment.context!!, "SAVE_BENCHMARK_HISTORY") == "True") {
                    PrefsHelper.putString(this@SettingsFragment.context!!,
                        "SAVE_BENCHMARK_HISTORY",
                        "FALSE")
                    saveHistoryValue = "FALSE"
                }
            }

        }
    }

    /**
     * Chooses what to reset from two inputs: MainActivity.fragmentStack.getState() and the
     * "ACTIVITY_RECREATED_THEME_CHANGED" preference. With state -1 and "Yes", the flag is set to
     * "No" and the host is asked to reset its variables. Otherwise the stack is cleared when its
     * state is 0. In every case the method then swaps in QrBarScanFragment.
     */
    private fun onBackButtonClicked() {
        val recreatedThemeChanged =
            PrefsHelper.getString(this@SettingsFragment.context!!, "ACTIVITY_RECREATED_THEME_CHANGED")
        val mainActivityFragmentStack = MainActivity.fragmentStack
        if (mainActivityFragmentStack
                .getState() == -1 && recreatedThemeChanged == "Yes"
        ) {
            PrefsHelper.putString(
                this@SettingsFragment.context!!,
                "ACTIVITY_RECREATED_THEME_CHANGED",
                "No"
            )
            // The cast throws if the host does not implement ActivityRecreatedVariablesReset; that
            // exception is logged and navigation continues.
            try {
                if (activity != null) {
                    (activity as ActivityRecreatedVariablesReset).resetVariables()
                }
            } catch (e: Exception) {
                Log.d("Variables Exception", "Variables reset Exception")
            }



            Log.d("insidethis1new", "insidethis")
        } else {
            // State 0 is cleared through clear before leaving; other states are left as
            // they are.
            if (mainActivityFragmentStack.getState() == 0) {
                mainActivityFragmentStack.clear()
            }
        }

        // The transaction is built in one try and committed in another. If building it fails, the
        // method returns before any commit is attempted.
        val fragmentTransaction: FragmentTransaction

        try {
            fragmentTransaction = requireActivity().supportFragmentManager
                .beginTransaction()
            fragmentTransaction.setCustomAnimations(
                R.animator.fragment_enter_fade_in, 0
            )
            fragmentTransaction.replace(
                R.id.mainActivityFragment,
                QrBarScanFragment(),
                "Fragment_Replace_QRScanView"
            )
            // Marks this transaction so it can never be added to the fragment back stack; the
            // replacement is one-way.
            fragmentTransaction.disallowAddToBackStack()
        } catch (e: Exception) {
            Log.d("ExceptionHandled", "exception handled")
            return
        }

        // commit() throws if the host has already saved its state. That exception is only logged,
        // and the settings screen stays in place.
        try {
            fragmentTransaction.commit()
        } catch (e: Exception) {
            Log.d("ExceptionHandled", "exception handled")
        }

    } //End of Handle on backpressed

    /**
     * Restoring a purchase is passed to the host through ResultCallback.onReject(). A host that
     * does not implement that interface causes a ClassCastException, which is caught and logged.
     */
    private fun onRestorePurchaseClicked() {
        try {
            if (activity != null) {
                (activity as ResultCallback).onReject()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("IAP Exception", "IAP Exception")
        }
    }

    /**
     * Reloads the pending flag, then either shows a pending-purchase snackbar or opens the pro
     * dialog. The nested try returns early only if printing the stack trace itself throws.
     */
    private fun onPurchaseIconClicked() {
        //check if purchase is pending
        try {
            val purchasePendingStr =
                PrefsHelper.getString(this@SettingsFragment.context!!, "PRODUCT_PURCHASED_AND_PENDING")
            purchasePending = purchasePendingStr == "True"
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e1: Exception) {
                Log.d("IAP Exception", "IAP Exception")
                return
            }
        }
        try {
            // If the reload above failed, the value cached from the last successful read decides
            // this branch.
            if (purchasePending!!) {
                showSnackbar(
                    "Your purchase is pending. You'll be notified once when the purchase is complete.",
                    this@SettingsFragment.context!!
                )
            } else {
                //display pro dialog here with brief description of what the pro version does
                showProDialog()
            }
        } catch (e: Exception) {
            Log.d("IAP Exception", "IAP Exception")
        }
    }

    /**
     * Same decision as the purchase icon, without the inner try: a failed reload only prints the
     * trace and the cached flag is used.
     */
    private fun onRemoveAdsClicked() {
        try {
            val purchasePendingText =
                PrefsHelper.getString(this@SettingsFragment.context!!, "PRODUCT_PURCHASED_AND_PENDING")
            purchasePending = purchasePendingText == "True"
        } catch (e: Exception) {
            e.printStackTrace()
        }


        //check if purchase is pending
        if (purchasePending!!) {
            showSnackbar(
                "Your purchase is pending. You'll be notified once when the purchase is complete.",
                this@SettingsFragment.context!!
            )
        } else {
            showProDialog()
        }
    }

    /**
     * The marker is set before the dialog is shown, so a state save made while it is open records
     * "THEME_CHANGE".
     */
    private fun onThemeSettingsClicked() {
        dialogAction = "THEME_CHANGE"
        showThemeDialog()
    }

    /**
     * Follows the same rules as onSaveHistoryToggled, but for "MATCH_SYSTEM_THEME": it reacts only
     * to presses and flips between exactly "True" and "FALSE".
     */
    private fun onMatchSystemThemeToggled(
        compoundButton: CompoundButton,
        isChecked: Boolean
    ) {

        if (compoundButton.isPressed) {
            if (isChecked) {
                if (PrefsHelper.getString(this@SettingsFragment.context!!, "MATCH_SYSTEM_THEME") == "FALSE") {
                    PrefsHelper.putString(this@SettingsFragment.context!!, "MATCH_SYSTEM_THEME", "True")
                    matchSystemThemeValue = "True"
                }

            } else if (!isChecked) {
                if (PrefsHelper.getString(this@SettingsFragment.context!!, "MATCH_SYSTEM_THEME") == "True") {
                    PrefsHelper.putString(this@SettingsFragment.context!!, "MATCH_SYSTEM_THEME", "FALSE")
                    matchSystemThemeValue = "FALSE"
                }
            }
        }
    }


    /**
     * Shows a short snackbar anchored to the activity's linearlayout_fragment_layout, tinted to
     * match the stored theme. Any failure, such as a missing anchor view or a null message, is
     * caught and printed, and no snackbar appears.
     */
    fun showSnackbar(
        messageToDisplay: String?,
        context: Context
    ) {
        try {
            val layout =
                activity?.findViewById<LinearLayout>(R.id.linearlayout_fragment_layout)
            val snackbar = Snackbar.make(
                layout!!, messageToDisplay!!,
                Snackbar.LENGTH_SHORT
            )
            val snackbarView = snackbar.view
            // Picks the tint: "NIGHT_MODE"→1 (night colour), "NIGHT_MODE_AMOLED"→2 (AMOLED
            // colour), and anything else stays 0 for the default colour. The local currentTheme is
            // read fresh from preferences and hides the field of the same name.
            var textColorInt = 0
            val currentTheme = PrefsHelper.getString(
                context,
                "Current_Theme"
            )
            if (currentTheme == "NIGHT_MODE") {
                textColorInt = 1
            } else if (currentTheme == "NIGHT_MODE_AMOLED") {
                textColorInt = 2
            }
            try {
                when (textColorInt) {
                    1 -> snackbar.setBackgroundTint(
                        ContextCompat.getColor(
                            context,
                            R.color.mySnackbarBackgroundColorNightMode
                        )
                    )
                    2 -> snackbar.setBackgroundTint(
                        ContextCompat.getColor(
                            context,
                            R.color.mySnackbarBackgroundColorAMOLEDNightMode
                        )
                    )
                    else -> snackbar.setBackgroundTint(
                        ContextCompat.getColor(
                            context,
                            R.color.mySnackbarBackgroundColor
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Does not show the snackbar while the activity is finishing.
            if (!activity!!.isFinishing) {
                snackbar
                    .show()
            }
            // Centres the message text. snackbarView belongs to the snackbar created above, so
            // this applies even though it runs after show().
            val textView =
                snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.gravity = Gravity.CENTER_HORIZONTAL
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the theme picker from a custom layout. The two accented night options stay locked
     * unless both the purchase and the install-source conditions hold. The dialog's current theme
     * is preselected and it is stored in the shared alertDialog slot.
     */
    private fun showThemeDialog() {
        val builder = AlertDialog.Builder(
            context!!,
            R.style.ThemeDialogAlertCurvedStyle
        )
        val inflater = LayoutInflater.from(context)
        // The view is inflated with no parent because the dialog supplies its own container
        // through setView.
        @SuppressLint("InflateParams") val appThemeChangeView =
            inflater.inflate(R.layout.settings_theme_alertdialog, null)
        builder.setView(appThemeChangeView)


        val themeDialogRadioButton_Blue =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Blue)
        val themeDialogRadioButton_Red =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Red)
        val themeDialogRadioButton_Gray =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Gray)
        val themeDialogRadioButton_Purple =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Purple)
        val themeDialogRadioButton_Teal =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Teal)
        val themeDialogRadioButton_Orange =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Orange)
        val themeDialogRadioButton_Pink =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Pink)
        val themeDialogRadioButton_Indigo =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Indigo)
        val themeDialogRadioButton_Night =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Night)
        val themeDialogRadioButton_Night_Blue =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Night_Blue)
        val themeDialogRadioButton_Night_Gray =
            appThemeChangeView.findViewById<RadioButton>(R.id.radiotheme_Night_Gray)
        val ok = appThemeChangeView.findViewById<Button>(R.id.dialog_ok_themes)
        val cancel = appThemeChangeView.findViewById<Button>(R.id.dialog_cancel_themes)
        val removeAdsDialogButton =
            appThemeChangeView.findViewById<Button>(R.id.dialog_remove_ads_theme_Dialog)
        // Uses the same unlock rule as onViewCreated: a stored "PURCHASED" and installedFromPlay
        // == "True".
        if (PrefsHelper.getString(
                this@SettingsFragment.context!!,
                "INAPP_PURCHASE"
            ) == "PURCHASED" && installedFromPlay == "True"
        ) {
            //logic if purchase has been made
            themeDialogRadioButton_Night_Gray.isEnabled = true
            // Both accented options start unchecked in either branch; the when block below decides
            // which button, if any, is checked.
            themeDialogRadioButton_Night_Gray.isChecked = false
            themeDialogRadioButton_Night_Blue.isEnabled = true
            themeDialogRadioButton_Night_Blue.isChecked = false
            removeAdsDialogButton.visibility = View.GONE
        } else {
            //disable radio buttons and display text message to say they need to upgrade to pro for these to be unlocked
            themeDialogRadioButton_Night_Gray.isEnabled = false
            themeDialogRadioButton_Night_Gray.isChecked = false
            themeDialogRadioButton_Night_Blue.isEnabled = false
            themeDialogRadioButton_Night_Blue.isChecked = false
            themeDialogRadioButton_Night_Blue.text =
                "Accented Blue Night Mode (Unlocked by upgrading to pro version)"
            themeDialogRadioButton_Night_Gray.text =
                "Accented Grey Night Mode (Unlocked by upgrading to pro version)"
            removeAdsDialogButton.visibility = View.VISIBLE

            //set lock icons on radio buttons night blue and night gray
            try {
                // Uses the dark lock icon for the six night-style theme names listed here and the
                // light icon for every other theme, including null.
                val drawable =
                    if (currentTheme == "NIGHT_MODE_AMOLED" || currentTheme == "NIGHT_MODE"
                        || currentTheme == "NIGHT_PINK_MODE" || currentTheme =="NIGHT_ORANGE_MODE"
                        || currentTheme == "NIGHT_BLUE_MODE" || currentTheme == "NIGHT_GRAY_MODE"
                    ) {
                        R.drawable.ic_lock_dark
                    } else {
                        R.drawable.ic_lock_light
                    }
                themeDialogRadioButton_Night_Blue.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    AppCompatResources.getDrawable(
                        context!!,
                        drawable
                    ),
                    null
                )
                themeDialogRadioButton_Night_Gray.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    AppCompatResources.getDrawable(
                        context!!,
                        drawable
                    ),
                    null
                )
            } catch (e: Exception) {
                Log.d("Exception Handled", "Handled")
            }


            //logic for purchase to start
            removeAdsDialogButton.setOnClickListener { startPurchaseFlow() }
        }
        // Preselects the stored theme. "NULL" and "CALM_TEAL" both map to teal. An unmatched value
        // such as "NIGHT_MODE_AMOLED" leaves every button unchecked.
        when (currentTheme) {
            "NIGHT_BLUE_MODE" -> themeDialogRadioButton_Night_Blue.isChecked = true
            "NIGHT_MODE" -> themeDialogRadioButton_Night.isChecked = true
            "DEEP_PURPLE" -> themeDialogRadioButton_Purple.isChecked = true
            "NULL" -> themeDialogRadioButton_Teal.isChecked = true
            "HORIZON_BLUE" -> themeDialogRadioButton_Blue.isChecked = true
            "NIGHT_GRAY_MODE" -> themeDialogRadioButton_Night_Gray.isChecked = true
            "FIRE_RED" -> themeDialogRadioButton_Red.isChecked = true
            "SOLAR_ORANGE" -> themeDialogRadioButton_Orange.isChecked = true
            "COSMIC_INDIGO" -> themeDialogRadioButton_Indigo.isChecked = true
            "ROCKET_GREY" -> themeDialogRadioButton_Gray.isChecked = true
            "DEEP_PINK" -> themeDialogRadioButton_Pink.isChecked = true
            "CALM_TEAL" -> themeDialogRadioButton_Teal.isChecked = true
        }
        // The OK handler receives the buttons directly, so onThemeConfirmed reads their checked
        // state at the moment of the click.
        ok.setOnClickListener {
            onThemeConfirmed(
                themeDialogRadioButton_Blue,
                themeDialogRadioButton_Red,
                themeDialogRadioButton_Gray,
                themeDialogRadioButton_Purple,
                themeDialogRadioButton_Teal,
                themeDialogRadioButton_Indigo,
                themeDialogRadioButton_Pink,
                themeDialogRadioButton_Orange,
                themeDialogRadioButton_Night,
                themeDialogRadioButton_Night_Blue,
                themeDialogRadioButton_Night_Gray
            )
        }


        //button click listener for cancel button
        cancel.setOnClickListener { cancelThemeDialog() }
        // Replaces whatever dialog was in the shared slot, so later dismiss calls act on this
        // picker.
        alertDialog = builder.create()
        try {
            // The dialog is not shown while the activity is finishing. requireActivity() throws if
            // the fragment is detached, and that exception is caught and logged.
            if (!requireActivity().isFinishing) {
                alertDialog?.show()
            }
        } catch (e: Exception) {
            Log.d("Exception Handled", "Handled")
        }
    }

    //stores the selected theme, then recreates the activity to apply it
    private fun onThemeConfirmed(
        blueButton: RadioButton,
        redButton: RadioButton,
        grayButton: RadioButton,
        purpleButton: RadioButton,
        tealButton: RadioButton,
        indigoButton: RadioButton,
        pinkButton: RadioButton,
        orangeButton: RadioButton,
        nightButton: RadioButton,
        nightBlueButton: RadioButton,
        nightGrayButton: RadioButton
    ) {
        // The first checked button in this order wins. Colour themes write both Current_Theme and
        // Previous_Theme; night themes write only Current_Theme. For example, with Previous_Theme
        // "FIRE_RED" and Night chosen, Current_Theme becomes "NIGHT_MODE" and Previous_Theme stays
        // "FIRE_RED". If nothing is checked, no theme is written, but the flag and the recreate
        // below still run.
        if (blueButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "HORIZON_BLUE")
            PrefsHelper.putString(context!!, "Previous_Theme", "HORIZON_BLUE")
            nightModeStatusText?.text = "Inactive"
        } else if (redButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "FIRE_RED")
            PrefsHelper.putString(context!!, "Previous_Theme", "FIRE_RED")
            nightModeStatusText?.text = "Inactive"
        } else if (grayButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "ROCKET_GREY")
            PrefsHelper.putString(context!!, "Previous_Theme", "ROCKET_GREY")
            nightModeStatusText?.text = "Inactive"
        } else if (purpleButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "DEEP_PURPLE")
            PrefsHelper.putString(context!!, "Previous_Theme", "DEEP_PURPLE")
            nightModeStatusText?.text = "Inactive"
        } else if (tealButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "CALM_TEAL")
            PrefsHelper.putString(context!!, "Previous_Theme", "CALM_TEAL")
            nightModeStatusText?.text = "Inactive"
        } else if (indigoButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "COSMIC_INDIGO")
            PrefsHelper.putString(context!!, "Previous_Theme", "COSMIC_INDIGO")
            nightModeStatusText?.text = "Inactive"
        } else if (pinkButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "DEEP_PINK")
            PrefsHelper.putString(context!!, "Previous_Theme", "DEEP_PINK")
            nightModeStatusText?.text = "Inactive"
        } else if (orangeButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "SOLAR_ORANGE")
            PrefsHelper.putString(context!!, "Previous_Theme", "SOLAR_ORANGE")
            nightModeStatusText?.text = "Inactive"
        } else if (nightButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "NIGHT_MODE")
            nightModeStatusText?.text = "Active"
        } else if (nightBlueButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "NIGHT_BLUE_MODE")
            nightModeStatusText?.text = "Active"
        } else if (nightGrayButton.isChecked) {
            PrefsHelper.putString(context!!, "Current_Theme", "NIGHT_GRAY_MODE")
            nightModeStatusText?.text = "Active"
        }
        // The dialog is dismissed before recreating, so it is not open when the activity is torn
        // down.
        alertDialog?.dismiss()
        // The flag is stored before recreate(), so it is already saved when the new activity
        // instance starts.
        PrefsHelper.putString(context!!, "THEME_CHANGED_ACTION", "Yes")
        try {
            if (activity != null) {
                requireActivity().recreate()
            }
        } catch (e: Exception) {
            Log.d("Exception", "Exception Handled")
        }
    }

    /**
     * Clears the marker along with the dismissal, so a later state save does not reopen the
     * picker.
     */
    private fun cancelThemeDialog() {
        alertDialog?.dismiss()
        dialogAction = " "
    }

    /**
     * Acts only when the stored value is exactly "NOT_PURCHASED"; any other value, including null,
     * does nothing. A pending purchase shows the snackbar; otherwise the host's
     * ResultCallback.onAccept() is called.
     */
    private fun startPurchaseFlow() {

        if (PrefsHelper.getString(this@SettingsFragment.context!!, "INAPP_PURCHASE") == "NOT_PURCHASED") {
            try {
                val purchasePendingTxt2 =
                    PrefsHelper.getString(this@SettingsFragment.context!!, "PRODUCT_PURCHASED_AND_PENDING")
                purchasePending = purchasePendingTxt2 == "True"
            } catch (e: Exception) {
                try {
                    e.printStackTrace()
                } catch (e2: Exception) {
                    Log.d("IAP Exception", "IAP Exception")
                    return
                }
            }
            try {
                if (purchasePending!!) {
                    showSnackbar(
                        "Your purchase is pending. You'll be notified once when the purchase is complete.",
                        this@SettingsFragment.context!!
                    )
                } else {
                    if (activity != null) {
                        (activity as ResultCallback).onAccept()
                    }
                }
            } catch (e: Exception) {
                Log.d("IAP Exception", "IAP Exception")
            }
        }
    }// Start purchase flow

    /**
     * Builds the pro-benefits dialog and stores it in the shared slot. The marker is set before
     * the dialog is shown, so a state save made while it is open records "REMOVE_ADS".
     */
    private fun showProDialog() {
        val builder = AlertDialog.Builder(this@SettingsFragment.context!!, R.style.ThemeDialogAlertCurvedStyle)
        val inflater = LayoutInflater.from(this@SettingsFragment.context)
        @SuppressLint("InflateParams") val alertDialogView =
            inflater.inflate(R.layout.pro_version_dialog, null)
        builder.setView(alertDialogView)

        val upgradeToProButton = alertDialogView.findViewById<Button>(R.id.dialog_upgradetopro_probenefits)
        val cancelButton = alertDialogView.findViewById<Button>(R.id.dialog_cancel_probenefits)


        //button click listener for cancel button
        cancelButton.setOnClickListener { dismissProDialog() }
        dialogAction = "REMOVE_ADS"
        upgradeToProButton.setOnClickListener { onUpgradeProClicked() }
        alertDialog = builder.create()
        // Touching outside the dialog does not close it; the buttons are the intended way out.
        alertDialog?.setCanceledOnTouchOutside(false)
        try {
            if (!requireActivity().isFinishing) {
                alertDialog?.show()
            }
        } catch (e: Exception) {
            Log.d("Exception Handled", "Handled")
        }
    }

    /**
     * Like cancelThemeDialog, this resets the marker together with the dismissal.
     */
    private fun dismissProDialog() {
        alertDialog?.dismiss()
        dialogAction = " "
    }

    //upgrade to pro version plus button listener
    private fun onUpgradeProClicked() {
        // The marker is left as "REMOVE_ADS" here. This does not reopen the dialog on a state
        // save, because onSaveInstanceState also requires isShowing.
        alertDialog?.dismiss() //dismiss the pro benefits dialog

        //start the purchase flow in the hosting activity
        if (PrefsHelper.getString(this@SettingsFragment.context!!, "INAPP_PURCHASE") == "NOT_PURCHASED") {
            // Only a stored "NOT_PURCHASED" reaches the host's onAccept(). Unlike
            // startPurchaseFlow, this path does not check the pending flag first.
            try {
                if (activity != null) {
                    (activity as ResultCallback).onAccept()
                }
            } catch (e: Exception) {
                Log.d("IAP Exception", "IAP Exception")
            }
        }
    }
}
