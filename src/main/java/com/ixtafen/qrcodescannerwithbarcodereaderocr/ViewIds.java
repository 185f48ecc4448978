package com.ixtafen.qrcodescannerwithbarcodereaderocr;

/**
 * The ids of the views that the scan and settings screens look up under these names.
 */
public final class ViewIds {
    public static final int startScanButton = R.id.startScanButton;
    public static final int startScanGalleryButton = R.id.startScanGalleryButton;
    public static final int hideButton = R.id.hideButton;
    public static final int searchOnBrowser = R.id.searchOnBrowser;
    public static final int scanAgainButton = R.id.scanAgainButton;
    public static final int imageToOpenImageView = R.id.imageToOpenImageView;
    public static final int selectedImageView = R.id.selectedImageView;
    public static final int imageLayout = R.id.imageLayout;
    public static final int detailsLayout = R.id.detailsLayout;
    public static final int qrCodeResultText = R.id.qrCodeResultText;
    public static final int qrCodeTypeText = R.id.qrCodeTypeText;
    public static final int qrCodeTimeText = R.id.qrCodeTimeText;
    public static final int purchaseProIcon = R.id.purchaseProIcon;
    public static final int proSeekBar = R.id.proSeekBar;

    private ViewIds() {
    }
}
