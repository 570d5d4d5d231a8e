/*
 * Callbacks from FaceRecognition: init success, init failure as an exception or SDK error text,
 * and nonzero SDK results.
 */
package com.cysario.facerecognition;

public interface IFaceRecognitionListener {
	
	public void onFaceRecognitionInitComplete();
	public void onFaceRecognitionInitException(Exception e);
	public void onFaceRecognitionInitError(String error);
	public void onSDKError(String error);

}
