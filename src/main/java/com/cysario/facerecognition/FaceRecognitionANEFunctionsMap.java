/*
 * HashMap of runtime functions whose put overload takes the key from the function's getName and
 * returns it; a repeated name replaces the earlier entry.
 */
package com.cysario.facerecognition;

import com.cysario.facerecognition.functions.AbstractFREFunction;
import com.adobe.fre.FREFunction;

import java.util.HashMap;

public class FaceRecognitionANEFunctionsMap extends HashMap<String, FREFunction> {

	private static final String LOG_TAG = FaceRecognitionANEFunctionsMap.class.getName();

	public String put(AbstractFREFunction function){
		String name = function.getName();
		super.put(name, function);
		return name;
	}
}
