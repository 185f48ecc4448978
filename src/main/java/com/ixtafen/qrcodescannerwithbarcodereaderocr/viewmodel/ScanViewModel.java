/*
 * Obtains the CameraX ProcessCameraProvider asynchronously and exposes it as LiveData that lives
 * as long as this ViewModel, so observers get the provider once the future completes.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

public final class ScanViewModel extends AndroidViewModel {
  private MutableLiveData<ProcessCameraProvider> providerLiveData;

  public ScanViewModel(Application application) {
    super(application);
  }

  /**
   * Only the first call starts the request, and later calls return the same LiveData. If
   * getInstance throws, the LiveData stays without a value and no retry happens.
   */
  public final LiveData<ProcessCameraProvider> getCameraProvider() {
    if (providerLiveData == null) {
      providerLiveData = new MutableLiveData<>();
      try {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
        cameraProviderFuture.addListener(() -> deliverProvider(this, cameraProviderFuture), ContextCompat.getMainExecutor(getApplication()));
      }catch (Exception e){
        e.printStackTrace();
      }
    }

    return providerLiveData;
  }


  /**
   * Runs on the main executor once the future completes, so get() returns without waiting and
   * setValue is called on the main thread as it requires. Failures are logged and leave the value
   * unset.
   */
  private static final void deliverProvider(ScanViewModel viewModel, ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
    try {
      MutableLiveData<ProcessCameraProvider> localRef = viewModel.providerLiveData;
      if (localRef != null) {
        localRef.setValue(cameraProviderFuture.get());
      }

    }
    catch (ExecutionException | InterruptedException exception) {
      Log.e("Camera1", "Unhandled exception", exception);
    }
  }
}
