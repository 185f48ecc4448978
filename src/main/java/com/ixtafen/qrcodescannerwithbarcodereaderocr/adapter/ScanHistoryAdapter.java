/*
 * Shows scan history entries in a RecyclerView, reading type, result, timestamp and image URI from
 * a list of ScanResult objects that the caller owns. onCreateViewHolder inflates a card, and its
 * holder caches the child views. onBindViewHolder fills those views and wires the delete and copy
 * buttons for one position. Delete clicks go to the HistoryListener as the entry's timestamp,
 * while copy clicks put the result text on the clipboard directly. clearAll and removeByTimestamp
 * change that same list in place.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.R;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanResult;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.listener.HistoryListener;

import java.util.List;

public final class ScanHistoryAdapter extends RecyclerView.Adapter<ScanHistoryAdapter.HistoryViewHolder> {
    /**
     * Stored by reference, not copied, so the caller's list and this adapter see the same entries,
     * and getItemCount reads this list's size.
     */
    private final List<ScanResult> scanResults;
    private HistoryListener listener;
    private final Context context;

    public ScanHistoryAdapter(Context context, List<ScanResult> qrScanResultList,
                              HistoryListener listener) {
        this.context = context;
        scanResults = qrScanResultList;
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, int i) {
        String type = "",
                timeStamp = "",
                result = "",
                scanImgUri = "";
        long checkTimeMillis;
        type = scanResults.get(i).getType();
        result = scanResults.get(i).getResult();
        timeStamp = scanResults.get(i).getTimestamp();
        checkTimeMillis = scanResults.get(i).getCheckTimeMillis();
        scanImgUri = scanResults.get(i).getImageUri();


        viewHolder.getResultText().setText(result);
        viewHolder.getDateText().setText(timeStamp);

        viewHolder.getTypeText().setText(type);

        // Glide loads the URI string into the image view asynchronously; an exception thrown while
        // starting the request is printed, and the text fields set above stay filled.
        try {
            com.bumptech.glide.Glide.with(context).load(scanImgUri).into(viewHolder.getImageView());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lambda captures the bind position i and looks the entry up again on click, so the
        // timestamp sent is that of whatever entry sits at index i when the button is pressed.
        viewHolder.getDeleteButton().setOnClickListener(
                (view) -> {
                    try {
                        listener.onDeleteClicked(scanResults.get(i).getTimestamp());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
        );
        // Builds a plain-text clip of the entry's result and makes it the primary clip, then
        // confirms with a short toast; an exception before the toast call is printed and no toast
        // appears.
        viewHolder.getCopyButton().setOnClickListener(
                (view) -> {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Scan result : ", scanResults.get(i).getResult());
                        if (clipboard != null)
                            clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
        );
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {


        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the card's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.qrhistorycard, parent, false);

        return new HistoryViewHolder(view);
    }

    /**
     * Empties the shared list in place; the catch also covers lists whose clear is unsupported,
     * such as fixed-size ones.
     */
    public final void clearAll() {
        try {
            scanResults.clear();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    // Removes the entry with the given timestamp; the first entry is removed when none matches.
    public final void removeByTimestamp(String benchmarkTimeChecked) {
        // j holds the index being tested while i already points to the next one. For timestamps a,
        // b, c and argument b, j runs 0 then 1, matches at 1, and index 1 is removed. Only the
        // first match goes even if later entries share the timestamp. On an empty list remove(0)
        // throws IndexOutOfBoundsException, which is caught and printed; a null argument on a
        // non-empty list throws on equals and is handled the same way.
        try {
            int index = 0;
            int sz = scanResults.size();
            if (sz > 0) {
                int i = 0;
                do {
                    int j = i;
                    i++;
                    if (benchmarkTimeChecked.equals(scanResults.get(j).getTimestamp())) {
                        index = j;
                        break;
                    }
                } while (i < sz);
            }
            scanResults.remove(index);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Looks up each child view once, when the card is inflated, so binding only sets values;
     * cardView is found but has no getter.
     */
    public static final class HistoryViewHolder extends RecyclerView.ViewHolder {
        private Button copyButton;
        private Button deleteButton;
        private ImageView imageView;
        private TextView resultText;
        private TextView dateText;
        private TextView typeText;
        private CardView cardView;

        public HistoryViewHolder(View view) {
            super(view);


            cardView = view.findViewById(R.id.cardViewQRDetailsHistory);


            typeText = view.findViewById(R.id.qrBartypeTV_ViewHolder);

            resultText = view.findViewById(R.id.scanQRResultTV_ViewHolder);


            imageView = view.findViewById(R.id.qrBarImgIV_ViewHolder);


            dateText = view.findViewById(R.id.QRScanDateTV_ViewHolder);

            deleteButton = view.findViewById(R.id.delete_QR_SCanResultDetailViewHolder);

            copyButton = view.findViewById(R.id.copyText_QR_SCanResultDetailViewHolder);
        }

        public final Button getCopyButton() {
            return copyButton;
        }

        public final Button getDeleteButton() {
            return deleteButton;
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getResultText() {
            return resultText;
        }

        public final TextView getDateText() {
            return dateText;
        }

        public final TextView getTypeText() {
            return typeText;
        }
    }
}
