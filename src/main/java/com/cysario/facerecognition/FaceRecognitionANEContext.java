/*
 * Builds the table of functions the runtime can call through this context, keyed by each
 * function's own getName value, and logs a warning for any entry whose key and name disagree.
 */
package com.cysario.facerecognition;

import android.util.Log;

import com.cysario.facerecognition.functions.AbstractFREFunction;
import com.cysario.facerecognition.functions.AddPersonsFunction;
import com.cysario.facerecognition.functions.AddPersonsImageFunction;
import com.cysario.facerecognition.functions.ApplySettingsFunction;
import com.cysario.facerecognition.functions.ClearTracksFunction;
import com.cysario.facerecognition.functions.DisposeFunction;
import com.cysario.facerecognition.functions.GetAsyncProcessedImageRecognizedResultFunction;
import com.cysario.facerecognition.functions.GetCameraBitmapData;
import com.cysario.facerecognition.functions.GetRecognizedResultFunction;
import com.cysario.facerecognition.functions.IsFRSupportedFunction;
import com.cysario.facerecognition.functions.ProcessBitmapFunction;
import com.cysario.facerecognition.functions.ProcessBytesFunction;
import com.cysario.facerecognition.functions.ProcessBytesNative;
import com.cysario.facerecognition.functions.ProcessImageAsyncFunction;
import com.cysario.facerecognition.functions.RemovePersonsFunction;
import com.cysario.facerecognition.functions.SetBackgroundApiEnabled;
import com.cysario.facerecognition.functions.StartCameraFunction;
import com.cysario.facerecognition.functions.StartFaceRecognitionFunction;
import com.cysario.facerecognition.functions.StopCameraFunction;
import com.cysario.facerecognition.functions.StopFaceRecognitionFunction;
import com.cysario.facerecognition.functions.TestFunction;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.Map;

public class FaceRecognitionANEContext extends FREContext {

	private static final String LOG_TAG = FaceRecognitionANEContext.class.getName();

	@Override
	public void dispose() {
		Log.i(LOG_TAG, "dispose context");
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		FaceRecognitionANEFunctionsMap functions = new FaceRecognitionANEFunctionsMap();		

		
		// Order matters only when names repeat: a later function with the same name replaces the
		// earlier entry.
		functions.put(new StartFaceRecognitionFunction());
		functions.put(new ProcessBitmapFunction());
		functions.put(new ProcessBytesFunction());
		functions.put(new GetRecognizedResultFunction());
		functions.put(new StopFaceRecognitionFunction());
		functions.put(new IsFRSupportedFunction());
		functions.put(new AddPersonsFunction());
		functions.put(new RemovePersonsFunction());
		functions.put(new AddPersonsImageFunction());
		functions.put(new ProcessImageAsyncFunction());
		functions.put(new GetAsyncProcessedImageRecognizedResultFunction());
		functions.put(new ClearTracksFunction());
		functions.put(new ApplySettingsFunction());
		functions.put(new StartCameraFunction());
		functions.put(new StopCameraFunction());
		functions.put(new GetCameraBitmapData());
		functions.put(new ProcessBytesNative());
		functions.put(new SetBackgroundApiEnabled());
		functions.put(new DisposeFunction());
		functions.put(new TestFunction());
		
		// Checks each AbstractFREFunction entry against its key. Because the map stores each entry
		// under its getName value, a mismatch can only appear if getName returns something
		// different on a later call. Such a mismatch is logged as a warning, and the entry is
		// still returned.
		for (String key : functions.keySet()) {
			FREFunction f = functions.get(key);
			if(f instanceof AbstractFREFunction){
				String name = ((AbstractFREFunction)f).getName();
				if(!key.equals(name))
					Log.w(LOG_TAG, "name is not equals: " + name + " != " + key);
			}
		}
		
		return functions;
	}

}
