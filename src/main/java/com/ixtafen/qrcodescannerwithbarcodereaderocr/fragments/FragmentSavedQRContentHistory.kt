/*
 * Shows the saved scan history from ScanHistoryDatabase in a RecyclerView and lets the user delete
 * one record or clear them all after a confirmation dialog. onViewCreated opens the database,
 * hides the layout, wires the clear button and calls loadHistory. loadHistory reads every result
 * on the IO dispatcher, builds the adapter, then switches to Main to attach it, choose between the
 * list and the empty text, and reveal the layout. The fragment is the adapter's HistoryListener,
 * so row deletions arrive through onDeleteClicked. Each delete runs its database call on IO, then
 * updates the adapter and shows a themed snackbar on Main.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.ixtafen.qrcodescannerwithbarcodereaderocr.PrefsHelper
import com.ixtafen.qrcodescannerwithbarcodereaderocr.R
import com.ixtafen.qrcodescannerwithbarcodereaderocr.adapter.ScanHistoryAdapter
import com.ixtafen.qrcodescannerwithbarcodereaderocr.listener.HistoryListener
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanHistoryDatabase
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Because the scope is MainScope, a plain launch would run on the main thread, so each database
 * call here passes Dispatchers.IO explicitly.
 */
class FragmentSavedQRContentHistory : Fragment(), HistoryListener, CoroutineScope by MainScope() {
    // these are nullable!
    private var context: Context? = null
    // Database, controller, And other Fields
    private var database: ScanHistoryDatabase? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Filled only by loadHistory; the adapter gets an ArrayList copy, so the adapter's own
     * removals do not change this list.
     */
    private var entries: List<ScanResult>? = null
    private var adapter: ScanHistoryAdapter? = null
    private var dialog: AlertDialog? = null

    /**
     * Kept in a field so the dialog buttons and onDestroyView can dismiss the same confirmation
     * dialog that was shown.
     */
    private var clearDialog: AlertDialog? = null
    /**
     * Loading leaves history_layout INVISIBLE, done leaves it VISIBLE.
     */
    private fun applyLayoutVisibility(isLoading: Boolean) {
        if (isLoading) {
            // INVISIBLE keeps the layout's space reserved while loading, unlike GONE.
            view?.findViewById<LinearLayout>(R.id.history_layout)?.visibility = View.INVISIBLE

        } else {
            view?.findViewById<LinearLayout>(R.id.history_layout)?.visibility = View.VISIBLE
        }
    }


    private fun showClearConfirmationDialog(v: View) {
        // The dialog is offered only when the adapter holds at least one entry, and the adapter
        // exists only after loadHistory has built it.
        if (adapter?.getItemCount()!! > 0) {
            val builder = AlertDialog.Builder(context!!, R.style.ThemeDialogAlertCurvedStyle)

            val inflater = LayoutInflater.from(context!!)
            // Inflated with no parent because the AlertDialog supplies its own window for the
            // view.
            val dialogView = inflater.inflate(R.layout.historyclearconfirmationdialog, null)
            builder.setView(dialogView)

            val positiveButton = dialogView.findViewById<Button>(R.id.clear_dataQRBHistoryBtn)
            val negativeButton = dialogView.findViewById<Button>(R.id.cancel_dialog_clearQRHistorydataBtn)


            // Set button click listeners
            negativeButton.setOnClickListener { view -> dismissClearDialog(view) }
            positiveButton.setOnClickListener { view -> confirmClearHistory(view) }
            clearDialog = builder.create()
            // With outside touches ignored, the dialog closes only through its two buttons or the
            // back key.
            clearDialog?.setCanceledOnTouchOutside(false)

            try {
                // Showing a dialog on a finishing activity can fail; requireActivity also throws
                // once the fragment is detached, and the catch below absorbs both cases.
                if (!requireActivity().isFinishing) {
                    clearDialog?.show()
                }
            } catch (ex: Exception) {
                Log.d("Exception Handled", "Handled")
            }
        }
    }
    private fun dismissClearDialog(view: View) {
        clearDialog?.dismiss()
    }
    private fun confirmClearHistory(view: View) {
        // The dialog is dismissed before the delete starts, so it is gone while the IO work runs.
        clearDialog?.dismiss()
        deleteAllHistory(
            context!!)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_scan_history, container, false)
    }

    override fun onDestroyView() {
        Log.d("Filemanager12 ", "Ondestory called")
        try {
            // A dialog still showing when the view is destroyed would outlive its window, so it is
            // dismissed here first.
            if (clearDialog != null) {
                if (clearDialog!!.isShowing) {
                    clearDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // The close runs on the IO dispatcher so it does not block the main thread during
            // teardown. It closes this view's database, even if a new view has set the field.
            val database = database
            launch(Dispatchers.IO) {
                try {
                    //execute the background task
                    if (database != null) {
                        database.closeDatabase()
                        Log.d("db1", "Closed database saved articles")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        super.onDestroyView()
    }
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard skips all setup if the fragment is no longer attached to an activity.
        if (isAdded) {
            context = activity
            try {
                // Inside this class, context names the private field, so getContext() is called
                // explicitly to reach the Fragment's own context.
                database = ScanHistoryDatabase(getContext())
                layoutManager = LinearLayoutManager(context)
                applyLayoutVisibility(true)

                // If the button is missing, the !! throws and the catch below skips loadHistory,
                // leaving the layout invisible.
                this.view?.findViewById<MaterialButton>(R.id.clearHistoryButton)!!
                    .setOnClickListener {v->
                        showClearConfirmationDialog(v)
                    }
                loadHistory(context!!)
            } catch (throwable: Exception) {
                throwable.printStackTrace()
            }
        }
    }

    override fun onDeleteClicked(timestamp: String) {
        // Deletions requested before onViewCreated has set context are ignored.
        if (context != null) deleteRecord(context!!, timestamp)
    }

    /**
     * The database read and adapter construction run on IO; all view changes wait for the switch
     * to Main, because views may only be touched on the main thread.
     */
    fun loadHistory(context: Context) {
        launch(Dispatchers.IO) {
            try {
                if (database != null) {
                    entries = database?.getAllResults()
                }

                // With no database, an empty adapter is used. If getAllResults returned null, the
                // !! throws inside the try and the layout stays in its loading state.
                adapter = if (database != null) {
                    ScanHistoryAdapter(context, ArrayList<ScanResult>(entries!!), this@FragmentSavedQRContentHistory)
                } else {
                    ScanHistoryAdapter(context, ArrayList<ScanResult>(), this@FragmentSavedQRContentHistory)
                }
                withContext(Dispatchers.Main) {
                    view?.findViewById<RecyclerView>(R.id.historyRecyclerView)?.layoutManager =
                        layoutManager
                    Log.d("response1","adapter itemcount : ${adapter?.getItemCount()}")
                    // For example, three saved scans attach the adapter and show the footer and
                    // clear button; zero scans show the empty text and remove the list with GONE.
                    if (adapter?.getItemCount()!! > 0) {
                        view?.findViewById<RecyclerView>(R.id.historyRecyclerView)?.adapter = adapter
                        view?.findViewById<View>(R.id.historyFooter)!!.visibility =
                            View.VISIBLE
                        view!!.findViewById<MaterialButton>(R.id.clearHistoryButton)
                            .visibility = View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.emptyHistoryText)?.visibility =
                            View.VISIBLE
                        view?.findViewById<RecyclerView>(R.id.historyRecyclerView)?.visibility =
                            View.GONE
                    }

                    applyLayoutVisibility(false)
                    // Pull-to-refresh is switched off once the first load has finished.
                    view?.findViewById<SwipeRefreshLayout>(R.id.history_swipe_refresh)?.isEnabled = false

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun deleteAllHistory(context: Context) {
        launch(Dispatchers.IO) {
            try {
                // The database failure is caught on its own, so the on-screen list is still
                // cleared and the snackbar still shown.
                try {
                    database?.deleteAll()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                withContext(Dispatchers.Main) {
                    if (!requireActivity().isFinishing) {
                        dialog?.dismiss()
                    }
                    try {
                        // clearAll empties the adapter's data, and notifyDataSetChanged makes the
                        // RecyclerView redraw from it.
                        adapter?.clearAll()
                        adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    showSnackbar("Cleared QR/Barcode history", this@FragmentSavedQRContentHistory.context!!)
                    // After a clear, the empty text appears while the clear button and footer are
                    // hidden, so the dialog cannot be reopened.
                    view?.findViewById<TextView>(R.id.emptyHistoryText)?.visibility = View.VISIBLE
                    view!!.findViewById<MaterialButton>(R.id.clearHistoryButton).visibility = View.GONE
                    view!!.findViewById<View>(R.id.historyFooter).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteRecord(context: Context, timestamp: String) {
        launch(Dispatchers.IO) {
            try {
                try {
                    // Records are matched by their timestamp string, which is the same key the
                    // adapter uses in removeByTimestamp below.
                    database?.deleteByTimestamp(timestamp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                withContext(Dispatchers.Main) {
                    if (!requireActivity().isFinishing) {
                        dialog?.dismiss()
                    }
                    try {
                        // Only the matching row is removed from the adapter; the empty-state views
                        // set by loadHistory are left as they are.
                        adapter?.removeByTimestamp(timestamp)
                        adapter?.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    showSnackbar("Deleted QR/Barcode scan record from History", this@FragmentSavedQRContentHistory.context!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showSnackbar(message: String?, context: Context) {
        try {
            // The snackbar is anchored to a layout in the hosting activity, not in this fragment's
            // view, so it stays visible across the activity.
            val snackbar = Snackbar.make(
                activity?.findViewById<LinearLayout>(R.id.linearlayout_fragment_layout)!!, message!!, Snackbar.LENGTH_SHORT
            )
            val snackbarView = snackbar.view
            val currentThemeValue = PrefsHelper.getString(context, "Current_Theme")
            // The stored theme name maps to an index: "NIGHT_MODE" gives 1, "NIGHT_MODE_AMOLED"
            // gives 2, and any other value, including a missing one, gives 0 and the default
            // color.
            val theme = if (currentThemeValue == "NIGHT_MODE") {
                1
            } else if (currentThemeValue == "NIGHT_MODE_AMOLED") {
                2
            } else {
                0
            }

            try {
                when (theme) {
                    0 -> {
                        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.mySnackbarBackgroundColor))
                    }
                    1 -> {
                        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.mySnackbarBackgroundColorNightMode))
                    }
                    2 -> {
                        snackbar.setBackgroundTint(ContextCompat.getColor(context, R.color.mySnackbarBackgroundColorAMOLEDNightMode))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The snackbar is shown only while the activity is not finishing.
            if (!activity?.isFinishing!!) {
                snackbar.show()
            }
            // Get the TextView from the snackbar layout
            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            // Set gravity to center horizontal
            textView.gravity = Gravity.CENTER_HORIZONTAL

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
