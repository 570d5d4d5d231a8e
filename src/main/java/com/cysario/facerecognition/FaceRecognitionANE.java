/*
 * Serves as the native extension's entry point: it creates the FRE context, lazily owns one
 * FaceRecognition, and listens to it, turning its callbacks into status events on that context.
 * The constructor stores the newest instance in a static field so FaceRecognition can reach it for
 * async image events. createContext must run before any event is dispatched, because every
 * dispatch uses mFreContext.
 */
package com.cysario.facerecognition;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FaceRecognitionANE implements FREExtension, IFaceRecognitionListener {

	private static final String LOG_TAG = FaceRecognitionANE.class.getName();
	
	private FaceRecognition mFaceRecognition = null;

	private static FaceRecognitionANE instance;
	
	private FREContext mFreContext;


	@Override
	public FREContext createContext(String context) {
		mFreContext = new FaceRecognitionANEContext();
		return mFreContext;
	}

	/**
	 * Each new instance replaces the static one.
	 */
	public FaceRecognitionANE() {
		instance = this;
	}
	
	public void startFaceRecognition(String databaseLocationPath) {
		Log.i(LOG_TAG, "startFaceRecognition");
		getFaceRecognition().start(databaseLocationPath);
	}

	public void stopFaceRecognition() {
		Log.i(LOG_TAG, "stopFaceRecognition");
		getFaceRecognition().stop();
	}

	public static FaceRecognitionANE getInstance() {
		return instance;
	}

	/**
	 * Created on first use and registered with this object as its listener.
	 */
	public FaceRecognition getFaceRecognition() {
		if (mFaceRecognition == null) {
			mFaceRecognition = new FaceRecognition();
			mFaceRecognition.setFaceRecognitionListener(this);
		}
		return mFaceRecognition;
	}

	@Override
	public void dispose() {
		Log.i(LOG_TAG, "dispose ANE");
		// After stop the wrapper is dropped, so the next getFaceRecognition builds a new one with
		// fresh state.
		if (mFaceRecognition != null) {
			mFaceRecognition.stop();
			mFaceRecognition = null;
		}
	}

	@Override
	public void initialize() {
		Log.i(LOG_TAG, "initialize ANE");
	}

	@Override
	public void onFaceRecognitionInitComplete() {
		mFreContext.dispatchStatusEventAsync("fr_init_complete", "");
	}

	@Override
	public void onFaceRecognitionInitException(Exception e) {
		mFreContext.dispatchStatusEventAsync("fr_init_error",
				e.getMessage());
	}

	@Override
	public void onFaceRecognitionInitError(String error) {
		mFreContext.dispatchStatusEventAsync("fr_init_error", error);
	}

	@Override
	public void onSDKError(String error) {
		Log.i(LOG_TAG, "fr_drop " + error);	
		mFreContext.dispatchStatusEventAsync("fr_drop", error);
	}

	/**
	 * Null data is sent as an empty string.
	 */
	public void dispatchCameraEvent(String eventType, String data){
		data = data != null ? data : "";
		mFreContext.dispatchStatusEventAsync(eventType, data);
	}

	public void dispatchImageAsyncProcessedEvent(){
		mFreContext.dispatchStatusEventAsync("image_async_processed", "");
	}
}
