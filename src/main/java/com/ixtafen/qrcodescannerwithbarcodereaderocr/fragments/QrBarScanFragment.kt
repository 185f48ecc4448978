/*
 * Lets the user scan QR codes and barcodes in two ways: by opening CameraScanActivity once camera
 * permission is in place, or by picking a gallery image that is copied to a file off the main
 * thread and then decoded with ML Kit barcode scanning. Gallery results are formatted by barcode
 * value type, shown in the layout and, when the history preference allows, inserted into
 * ScanHistoryDatabase on an IO coroutine. The database handle, the permission dialog and the text
 * for the web search are shared fields that several methods read and replace. onViewCreated must
 * run before any click handler, because most methods dereference activityContext with a non-null
 * assertion.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.ixtafen.qrcodescannerwithbarcodereaderocr.Activities.CameraScanActivity
import com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes.SavedImage
import com.ixtafen.qrcodescannerwithbarcodereaderocr.DeviceUtils
import com.ixtafen.qrcodescannerwithbarcodereaderocr.MainActivity
import com.ixtafen.qrcodescannerwithbarcodereaderocr.PrefsHelper
import com.ixtafen.qrcodescannerwithbarcodereaderocr.R
import com.ixtafen.qrcodescannerwithbarcodereaderocr.listener.UpgradeCallback
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanHistoryDatabase
import com.ixtafen.qrcodescannerwithbarcodereaderocr.c0.ImageSaver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URLEncoder
import java.text.DateFormat
import kotlin.coroutines.CoroutineContext

/**
 * Serves as its own CoroutineScope, so the bare launch calls below run in the MainScope context.
 * It is also the UpgradeCallback that onViewCreated registers with MainActivity and onDestroy
 * clears.
 */
class QrBarScanFragment : Fragment(), CoroutineScope, UpgradeCallback {

    /**
     * Opened in onViewCreated and closed in onDestroy. saveScanToDatabase creates a new one when
     * this is null or reports a context status of "NULL".
     */
    private var scanHistoryDb: ScanHistoryDatabase? = null

    /**
     * MainScope dispatches on the main thread, so each launch that must do blocking work passes
     * Dispatchers.IO itself.
     */
    private val scope = MainScope()

    /**
     * Set in onViewCreated. It stays null before then, and every activityContext!! in this class
     * throws if it is used that early.
     */
    private var activityContext: Context? = null

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Holds the most recent dialog built by showPermissionDialog, so that onPause, onDestroy and
     * the close button can dismiss it later.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Matched in onActivityResult to pick out the gallery picker's result.
     */
    private val galleryRequestCode = 1015
    /**
     * Matched in onRequestPermissionsResult to pick out the camera permission answer.
     */
    private val cameraRequestCode = 100
    private var showPermissionRationale = false
    private var installedFromPlay = ""
    /**
     * Replaced in onViewCreated by the stored preference. Only the exact string "True" turns on
     * history saving in showBarcodeResult.
     */
    private var saveHistoryFlag = "True"
    private var permissionRequestedBefore = "FALSE"

    /**
     * Search text for the searchOnBrowser button. Only product, text and URL barcodes set it, and
     * it is cleared before each gallery scan, so other types leave it empty.
     */
    private var galleryResultText = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_qrbar_scan, container, false)
    }

    /**
     * Each teardown step sits in its own try, so a failure in one step does not skip the rest or
     * the call to super.onDestroy.
     */
    override fun onDestroy() {
        try {
            (activity as MainActivity).setUpgradeCallback(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {

            // A dialog still showing at this point is dismissed so it does not outlive the
            // fragment.
            alertDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // The database is created in onViewCreated and closed here in onDestroy. If the view
            // is recreated, the old instance is closed before a new one replaces it.
            scanHistoryDb?.let {
                it.closeDatabase()
                Log.d("db1", "Closed database ip")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Other request codes are ignored, since this fragment only ever asks for CAMERA.
        if (requestCode == cameraRequestCode) {
            // Received permission result for camera permission.

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("camera1", "Permission has been granted by user")
                openCameraScanner()
            } else {
                // CAMERA permission was NOT granted.
                Log.d("camera1", "Permission has been denied by user")
                showErrorSnackbar(
                    activityContext,
                    "You have denied permission to access Camera. QR Scanner Plus with Barcode Reader needs camera permission to work."
                )
                // Records that the prompt has been seen, so onCameraButtonClick can tell a first
                // request apart from a repeated one.
                PrefsHelper.putString(activityContext!!, "PERMISSION_REQUESTED_BEFORE", "True")
                // After a denial, a false rationale means the system will not show the prompt
                // again. That case gets the long text, which showPermissionDialog matches exactly
                // to offer the settings button. A true rationale gets the short text with only a
                // close button.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showPermissionDialog("You have denied permission to access camera. QR Scanner Plus with Barcode Reader needs camera permission to scan QR/Barcodes. \n\n\nTap the 'Give Permission' button below to open the [App Info] settings page, then Tap [Permissions] and give [CAMERA] permission to launch QR Scanner Plus.\n")
                } else {
                    showPermissionDialog("You have denied permission to access Camera. QR Scanner Plus with Barcode Reader needs camera permission to work.")
                }
            }

        }
    }

    /**
     * The dialog is dismissed only when permission is already granted. While permission is still
     * missing, it stays open so it is still there when the user comes back from the settings page.
     */
    override fun onPause() {
        super.onPause()

        try {
            if (isCameraPermissionGranted()) {
                alertDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            // isCameraPermissionGranted asserts activityContext is non-null, so an early pause
            // that throws lands here.
            Log.d("Exception", "Handled")
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The setup below needs a host activity and its context, so it is skipped when the
        // fragment is not attached.
        if (isAdded) {

            activityContext = activity

            try {
                // Any handle from an earlier view is closed before it is replaced, so a recreated
                // view does not leave the old database open.
                scanHistoryDb?.closeDatabase()
                scanHistoryDb = ScanHistoryDatabase(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                (activity as MainActivity).setUpgradeCallback(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // These preferences are read once per view creation. Later preference changes are not
            // seen until the view is created again.
            installedFromPlay =
                PrefsHelper.getString(activityContext!!, "APP_INSTALLED_FROM_GOOGLE_PLAY")
            saveHistoryFlag =
                PrefsHelper.getString(activityContext!!, "SAVE_BENCHMARK_HISTORY")
            permissionRequestedBefore =
                PrefsHelper.getString(activityContext!!, "PERMISSION_REQUESTED_BEFORE")

            if (PrefsHelper.getString(
                    activityContext!!,
                    "INAPP_PURCHASE"
                ) != "PURCHASED" || installedFromPlay != "True"
            ) {
                PrefsHelper.getInt(activityContext!!, "REMAINING_BENCHMARK_TESTS")
            }

            // Starting value only; onCameraButtonClick reads it again on every click.
            showPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)

            view.findViewById<MaterialButton>(R.id.startScanButton)
                ?.setOnClickListener(View.OnClickListener {
                    onCameraButtonClick(it)
                })

            view.findViewById<MaterialButton>(R.id.startScanGalleryButton)
                ?.setOnClickListener(View.OnClickListener {
                    onGalleryButtonClick(it)
                })
        }
    }

    /**
     * Called through UpgradeCallback. Every lookup uses ?., so nothing happens when the view is
     * already gone, and any other exception is printed and dropped.
     */
    override fun resetScanViews() {
        try {
            view?.findViewById<MaterialButton>(R.id.hideButton)?.visibility =
                View.GONE
            view?.findViewById<MaterialButton>(R.id.startScanButton)?.isEnabled =
                true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the insert on Dispatchers.IO. Note that insertResult takes its arguments in the order
     * (type, readable time, result, epoch millis, image URI), which differs from this method's own
     * parameter order. Failures are printed and not reported to the user.
     */
    fun saveScanToDatabase(context: Context, qrType: String, timeOfScan: String, scanTime: Long, imageUri: String, scanResult: String) {


        // Starting a Coroutine to insert the scan into the history database
        launch(Dispatchers.IO) {

            try {
                if (scanHistoryDb != null && scanHistoryDb?.getContextStatus() != "NULL") {
                    scanHistoryDb?.insertResult(qrType, timeOfScan, scanResult, scanTime, imageUri)
                } else {
                    scanHistoryDb = ScanHistoryDatabase(context)
                    scanHistoryDb?.insertResult(qrType, timeOfScan, scanResult, scanTime, imageUri)
                }

                // Switches back to the main thread only to log once the insert has finished.
                withContext(Dispatchers.Main) {
                    Log.d("Saved1", "Saved ")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

    }

    fun getPermissionDialog(): AlertDialog? {
        return alertDialog
    }

    fun getScanHistoryDb(): ScanHistoryDatabase? {
        return scanHistoryDb
    }

    /**
     * Replaces the reference without closing the previous database.
     */
    fun setScanHistoryDb(scanHistoryDatabase: ScanHistoryDatabase?) {
        scanHistoryDb = scanHistoryDatabase
    }

    fun isCameraPermissionGranted(): Boolean {
        // Runtime permissions began at API 23. Below that level, CAMERA is granted at install
        // time, so the answer is true with no check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PermissionChecker.checkSelfPermission(
                    activityContext!!,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.v("Permission", "Permission is granted")
                return true
            } else {
                Log.v("Permission", "Permission is revoked")
                return false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted")
            return true
        }
    }

    /**
     * Opens the camera scanner screen and expects no result back. A failure to start it is printed
     * and ignored.
     */
    fun openCameraScanner() {
        try {
            startActivity(Intent(context, CameraScanActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openGalleryPicker() {
        try {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                galleryRequestCode
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showErrorSnackbar(context: Context?, snackTitle: String) {
        showSnackbar(context, snackTitle, Snackbar.LENGTH_LONG)
    }

    fun showInfoSnackbar(context: Context?, snackTitle: String) {
        showSnackbar(context, snackTitle, Snackbar.LENGTH_SHORT)
    }

    /**
     * The snackbar is anchored to the activity's linearlayout_fragment_layout. A null context
     * throws at context!!, and the outer catch absorbs that, so no snackbar appears.
     */
    private fun showSnackbar(context: Context?, snackTitle: String, length: Int) {
        try {
            val layout = requireActivity().findViewById<LinearLayout>(R.id.linearlayout_fragment_layout)
            val snackbar = Snackbar.make(layout, snackTitle, length)
            val color: Int

            // The color follows the theme preference. For example, "NIGHT_MODE_AMOLED" selects the
            // AMOLED color, and any other value, including a missing one, gets the default color.
            when (PrefsHelper.getString(context!!, "Current_Theme")) {
                "NIGHT_MODE" ->
                    color = R.color.mySnackbarBackgroundColorNightMode
                "NIGHT_MODE_AMOLED" ->
                    color = R.color.mySnackbarBackgroundColorAMOLEDNightMode
                else ->
                    color = R.color.mySnackbarBackgroundColor
            }

            try {
                snackbar.setBackgroundTint(ContextCompat.getColor(context, color))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Showing is skipped while the activity is finishing.
            if (!requireActivity().isFinishing) {
                snackbar.show()
            }

            // Centres the message in Material's own snackbar text view. This happens after show,
            // and that call only queues the snackbar for display.
            snackbar.view.findViewById<TextView>(R.id.snackbar_text).gravity = Gravity.CENTER_HORIZONTAL

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == galleryRequestCode) {
            // Any result other than OK returns here. Only RESULT_CANCELED produces a message;
            // other codes end silently.
            if (resultCode != Activity.RESULT_OK) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    showInfoSnackbar(
                        activityContext!!,
                        "You have cancelled the image selection process, please try again. "
                    )
                }
            } else {

                try {
                    if (intent != null) {

                        // The opened input stream is closed at once. This call only fails early,
                        // and so reaches the catch below, when the URI cannot be read.
                        intent.data?.let { requireContext().contentResolver.openInputStream(it)?.close() }

                        val imageUri = intent.data
                        Log.d("curUri1", "cur uri : " + imageUri)

                        // The details and the preview are revealed before decoding starts. Glide
                        // loads the preview from the original URI, not from the copied file.
                        view?.findViewById<LinearLayout>(R.id.detailsLayout)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.imageLayout)?.visibility =
                            View.VISIBLE
                        view?.findViewById<MaterialButton>(R.id.startScanGalleryButton)?.text =
                            "Select Another Image from Gallery"
                        activityContext?.let { context ->
                            Glide.with(context)
                                .load(imageUri)
                                .into(view?.findViewById<ImageView>(R.id.selectedImageView)!!)
                        }

                        // Cleared here so a barcode type that never sets it cannot leave an older
                        // search term behind.
                        galleryResultText = ""

                        // Starting a Coroutine to read / get image file from user selected uri
                        launch(Dispatchers.IO) {

                            try {
                                // This default stays in place only when the URI is null.
                                var savedImage = SavedImage("",false)
                                imageUri?.let {
                                    val startTime = System.currentTimeMillis()

                                    // Save the selected image to a file
                                    savedImage = ImageSaver.saveUri(it, activityContext!!,3)
                                    val deltaTime = System.currentTimeMillis() - startTime
                                    Log.d("file1", "Time taken for function : $deltaTime ms")
                                }


                                // Moves back to the main thread because scanGalleryImage touches
                                // views and starts the scan.
                                withContext(Dispatchers.Main) {
                                    scanGalleryImage(savedImage,imageUri)
                                }
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                    } else {
                        showInfoSnackbar(
                            activityContext!!,
                            "Error processing image, please try again. "
                        )
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    /**
     * The copied file supplies currentImageUri, which is stored with the history entry, while
     * decoding reads the original gallery URI. The view changes after the scan call run as soon as
     * the scan is submitted, before any barcode result comes back.
     */
    private fun scanGalleryImage(
        savedImage: SavedImage,
        galleryUri: Uri?
    ) {
        val imageFile = File(savedImage.path)
        val currentImagePath = imageFile.path
        Log.d("file1", "final file : " + currentImagePath)
        val currentImageUri = ImageSaver.getFileUri(imageFile, activityContext!!)
        Log.d("file1", "final uri : " + currentImageUri)

        // Vibrates once as feedback, before decoding starts.
        activityContext?.let { DeviceUtils.vibrate(it) }

        try {
            val scanner = BarcodeScanning.getClient()

            var image: InputImage? = null

            try {
                // If the image cannot be decoded, image stays null. The null assertion on the next
                // scan call then throws into the outer catch, which shows the failure snackbar.
                image = InputImage.fromFilePath(requireContext(), galleryUri!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.d("scan1", "came here 1")

            // process returns a Task. Listeners added without an executor run on the main thread,
            // so the two handlers can update views directly.
            scanner.process(image!!)
                .addOnSuccessListener(OnSuccessListener<List<Barcode>> { barcodes ->
                    processBarcodeList(barcodes, currentImageUri)
                })
                .addOnFailureListener(OnFailureListener { e ->
                    onGalleryScanFailed(e)
                })
        } catch (e:Exception) {
            Log.d("scan1", "scan1 exception handled")
            e.printStackTrace()
            onGalleryScanFailed(e)
            return
        }

        // Switches the layout to result mode: it hides the placeholder image and the camera
        // button, and wires up the search and scan-again buttons.
        view?.findViewById<ImageView>(R.id.imageToOpenImageView)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.imageLayout)?.visibility = View.VISIBLE
        view?.findViewById<MaterialButton>(R.id.startScanButton)?.visibility = View.GONE
        view?.findViewById<MaterialButton>(R.id.searchOnBrowser)
            ?.setOnClickListener(View.OnClickListener {
                openGoogleSearch(it)
            })
        view?.findViewById<MaterialButton>(R.id.scanAgainButton)
            ?.setOnClickListener(View.OnClickListener {
                resetGalleryView()
            })

        // REVERSE with repeatCount 15 gives 1 + 15 = 16 passes, alternating zoom in and zoom out.
        try {
            val animation: Animation =
                AnimationUtils.loadAnimation(activityContext, R.anim.zoomimage)
            animation.repeatMode = Animation.REVERSE
            animation.repeatCount = 15
            view?.findViewById<ImageView>(R.id.imageToOpenImageView)
                ?.setAnimation(animation)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Each barcode calls showBarcodeResult in turn. With several barcodes, the last one stays on
     * screen, and each one is saved when history is on. Types without a branch here, and an empty
     * list, show nothing and save nothing.
     */
    private fun processBarcodeList(barcodes: List<Barcode>, currentImageUri: Uri) {
        for (barcode: Barcode in barcodes) {
            val bounds = barcode.boundingBox
            val corners = barcode.cornerPoints
            val rawValue = barcode.rawValue

            when (barcode.valueType) {
                Barcode.TYPE_CONTACT_INFO -> {
                    val displayInfo = StringBuilder()

                    val contactInfo = barcode.contactInfo!!
                    val name = contactInfo.name?.formattedName

                    val title = contactInfo.title

                    // The first phone and first email are used, or the text "null" when the list
                    // is empty or missing.
                    val phoneNumber = contactInfo.phones?.firstOrNull()?.number

                    val emailID = contactInfo.emails?.firstOrNull()?.address

                    // Kotlin string concatenation writes a null field as the text "null". For
                    // example, a card with no title shows "Title : null".
                    val contactString = "Name : " + name + "\n" +
                            "Title : " + title + "\n" +
                            "Phone No. : " + phoneNumber + "\n" +
                            "Email : " + emailID

                    displayInfo.append(contactString)

                    // Passing true hides the web search button. Contact, SMS, WiFi and geo results
                    // use true; product, text and URL results use false.
                    showBarcodeResult(barcode, displayInfo.toString(), currentImageUri, true)

                }
                Barcode.TYPE_PRODUCT -> {
                    galleryResultText = rawValue
                    showBarcodeResult(barcode, rawValue, currentImageUri, false)
                }
                Barcode.TYPE_SMS -> {
                    val smsMessage = barcode.sms!!
                    val phoneNumber = smsMessage.phoneNumber
                    val message = smsMessage.message

                    val smsResultString = "Phone : " + phoneNumber + "\n" +
                            "Message : " + message

                    showBarcodeResult(barcode, smsResultString, currentImageUri, true)

                }
                Barcode.TYPE_TEXT -> {
                    galleryResultText = rawValue
                    showBarcodeResult(barcode, "" + rawValue, currentImageUri, false)
                }
                Barcode.TYPE_URL -> {

                    val recordUrl = barcode.url!!
                    val title = recordUrl.title
                    val url = recordUrl.url

                    val urlString = "Title : " + title + "\n" +
                            "URL : " + url
                    // The search term is the bare URL, not the title shown with it.
                    galleryResultText = url
                    showBarcodeResult(barcode, urlString, currentImageUri, false)
                }
                Barcode.TYPE_WIFI -> {
                    val wifiInfo = barcode.wifi!!
                    val ssid = wifiInfo.ssid
                    val password = wifiInfo.password
                    val type = wifiInfo.encryptionType

                    // encryptionType is an Int, so the numeric code is shown rather than a name.
                    val wifiString = "SSID : " + ssid + "\n" +
                            "Password : " + password + "\n" +
                            "Type : " + type

                    showBarcodeResult(barcode, wifiString, currentImageUri, true)
                }
                Barcode.TYPE_GEO -> {
                    val geoPoint = barcode.geoPoint!!
                    val geoPointString = "Latitude : " + geoPoint.lat + "\n" +
                            "Longitude : " + geoPoint.lng


                    showBarcodeResult(barcode, geoPointString, currentImageUri, true)
                }
            }
        }
    }

    /**
     * One currentTimeMillis reading feeds both the readable date shown and saved and the epoch
     * value saved, so the two always describe the same moment.
     */
    private fun showBarcodeResult(
        barcode: Barcode,
        barcodeResultString: String,
        currentImageUri: Uri,
        hideSearchButton: Boolean
    ) {
        view?.findViewById<MaterialButton>(R.id.searchOnBrowser)?.visibility =
            if (hideSearchButton) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.qrCodeResultText)?.text = barcodeResultString
        val qrType = DeviceUtils.formatName(barcode.format)
        view?.findViewById<TextView>(R.id.qrCodeTypeText)?.text = qrType

        val timeOfScan = System.currentTimeMillis()
        // The date uses the default locale's date-time style. DateFormat.format(Object) accepts
        // the boxed Long as milliseconds.
        val readableDate = DateFormat.getDateTimeInstance().format(timeOfScan)
        view?.findViewById<TextView>(R.id.qrCodeTimeText)?.text = readableDate

        // Only the exact stored value "True" saves the scan. Any other value, or a missing one,
        // skips the database.
        if (saveHistoryFlag == "True") {
            saveScanToDatabase(
                activityContext!!,
                qrType,
                readableDate,
                timeOfScan,
                currentImageUri.toString(),
                barcodeResultString
            )
        }
    }

    /**
     * Shows the error, then restores the starting layout so the user can pick again.
     */
    private fun onGalleryScanFailed(e: Exception) {
        showErrorSnackbar(context, "Unable to process image, Please try again.")
        Log.d("file1", "unable to process")
        resetGalleryView()
    }

    private fun openGoogleSearch(view: View) {
        try {
            // URLEncoder applies form encoding. For example, "a b&c" becomes "a+b%26c", which the
            // query string reads back as the original text.
            val url = "https://www.google.com/search?q=" +
                    URLEncoder.encode(galleryResultText, "UTF-8")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reverses the result-mode changes made in scanGalleryImage and onActivityResult, and restores
     * the button's starting label.
     */
    private fun resetGalleryView() {
        view?.findViewById<LinearLayout>(R.id.imageLayout)?.visibility = View.GONE
        view?.findViewById<MaterialButton>(R.id.startScanButton)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.detailsLayout)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.imageLayout)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.imageToOpenImageView)?.visibility = View.VISIBLE

        view?.findViewById<MaterialButton>(R.id.startScanGalleryButton)?.text =
            "Select Image from Gallery"
    }

    /**
     * Builds the dialog from permission_denied_dialog and stores it in alertDialog. An earlier
     * dialog's reference is overwritten here without being dismissed.
     */
    private fun showPermissionDialog(permDeniedDetailsText: String) {
        try {
            // With no context, the builder is null, so alertDialog becomes null and nothing is
            // shown.
            val builder = context?.let {
                AlertDialog.Builder(it,
                    R.style.ThemeDialogAlertCurvedStyle)
            }
            // The layout is inflated with no parent because the dialog supplies its own container
            // once setView is called.
            val view = LayoutInflater.from(context)
                .inflate(
                    R.layout.permission_denied_dialog,
                    null
                )
            builder?.setView(view)

            val closeBtn =
                view.findViewById<MaterialButton>(R.id.dialog_permdeniedclose)
            val permGiveBtn =
                view.findViewById<MaterialButton>(R.id.dialog_permgiveclose)
            view.findViewById<TextView>(R.id.permdeniedDetailTextTV)?.text =
                permDeniedDetailsText

            // Settings mode depends on an exact match with the long text passed from
            // onRequestPermissionsResult and onCameraButtonClick. Any edit to one copy of that
            // text makes the dialog fall back to showing only the close button.
            if (permDeniedDetailsText == "You have denied permission to access camera. QR Scanner Plus with Barcode Reader needs camera permission to scan QR/Barcodes. \n\n\nTap the 'Give Permission' button below to open the [App Info] settings page, then Tap [Permissions] and give [CAMERA] permission to launch QR Scanner Plus.\n") {
                permGiveBtn.visibility = View.VISIBLE
                closeBtn.visibility = View.GONE
                permGiveBtn.setOnClickListener(View.OnClickListener {
                    openAppSettings(it)
                })
            }

            closeBtn.setOnClickListener(View.OnClickListener {
                dismissPermissionDialog(it)
            })

            alertDialog = builder?.create()
            // In settings mode the close button is hidden, so touching outside the dialog or
            // pressing back are the ways left to cancel it.
            alertDialog?.setCanceledOnTouchOutside(true)
            try {
                if (!requireActivity().isFinishing) {
                    alertDialog?.show()
                }
            } catch (e: Exception) {
                Log.d("Exception Handled", "Handled")
            }
        } catch (exception: Exception) {
            Log.d("Exception Handled", "Handled")
        }
    }

    /**
     * A "package:<name>" URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's App Info
     * page, where the user can grant CAMERA by hand.
     */
    private fun openAppSettings(view: View) {
        try {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            intent.data = uri
            startActivity(intent)
        } catch (e: Exception) {
            Log.d("Exception Handled", "Handled")
        }
    }

    private fun dismissPermissionDialog(view: View) {
        // Dismisses whatever dialog alertDialog currently holds.
        getPermissionDialog()?.dismiss()
    }

    /**
     * The paths are: granted opens the scanner; never asked before requests the permission; asked
     * before with a true rationale requests it again; asked before with a false rationale shows
     * the settings dialog. For example, a second click after one denial, with rationale true,
     * sends a new request.
     */
    private fun onCameraButtonClick(view: View) {
        // Re-read on every click, because the answer changes after each denial.
        showPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
        permissionRequestedBefore = PrefsHelper.getString(activityContext!!, "PERMISSION_REQUESTED_BEFORE")
        Log.d("camera1", "camera permission rationale : " + showPermissionRationale)
        if (isCameraPermissionGranted()) {
            openCameraScanner()
        } else {
            if (permissionRequestedBefore == "True") {
                if (!showPermissionRationale) {
                    showPermissionDialog("You have denied permission to access camera. QR Scanner Plus with Barcode Reader needs camera permission to scan QR/Barcodes. \n\n\nTap the 'Give Permission' button below to open the [App Info] settings page, then Tap [Permissions] and give [CAMERA] permission to launch QR Scanner Plus.\n")
                } else {
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        cameraRequestCode
                    )
                }
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    cameraRequestCode
                )
            }
        }
    }

    /**
     * The picked image comes back through onActivityResult, which then runs the gallery scan.
     */
    private fun onGalleryButtonClick(view: View) {
        openGalleryPicker()
    }
}
