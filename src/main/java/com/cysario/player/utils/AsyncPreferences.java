/*
 * Runs a batch of get, put and increment requests against an app's SharedPreferences. The batch
 * runs either on an AsyncTask worker thread via execute, or on the calling thread via executeSync.
 * Callers build requests with ExecuteFactory, which tags each request with its Context.
 * executePrivate walks the requests in order, opening the preferences file named after the
 * context's package and committing pending writes whenever the context changes and again at the
 * end. Results come back as an array that lines up with the input and go to the IExecuteListener;
 * cancellation stops the loop and is reported through onCancelled.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

public class AsyncPreferences extends AsyncTask<AsyncPreferences.Property, Void, AsyncPreferences.Property[]> {
    /**
     * Receives results from both execution paths; when null, results are simply dropped.
     */
    private IExecuteListener executeListener;
    
    /**
     * Runs the batch on the caller's thread and hands the result straight to the listener,
     * bypassing the AsyncTask callbacks; isCancelled still ends the loop early if cancel was
     * called on this task.
     */
    public void executeSync(Property... properties) {
        Property[] result = executePrivate(properties);
        if(executeListener != null) {
            executeListener.onPostExecute(result);
        }
        
    }

    private Property[] executePrivate(Property... properties) {
        // Result slots line up with request indexes; put requests, unmatched value types and
        // requests skipped by cancellation leave null in their slot.
        Property[] result = new Property[properties.length];

        Context lastContext = null;
        SharedPreferences.Editor editor = null;
        SharedPreferences prefs = null;
        
        // isCancelled is checked before each request, so cancelling mid-batch stops further
        // requests, while the final commit below still writes whatever earlier puts queued.
        for(int i=0; i<properties.length && !isCancelled(); i++) {
            Property currentProperty = properties[i];
            String key = currentProperty.key;

            // Contexts are compared by reference: consecutive requests sharing one Context reuse
            // one editor, and a switch commits the previous editor before opening the new
            // package's file. Example: contexts A, A, B commit once on the switch to B and once
            // after the loop.
            if(lastContext != properties[i].context) {
                if(editor != null) {
                    editor.commit();
                }
                Context c = properties[i].context;
                // Mode 0 is MODE_PRIVATE, and the file is named after the context's package.
                prefs = c.getSharedPreferences(c.getPackageName(), 0);
                editor = prefs.edit();
                lastContext = c;
            }
            if(currentProperty instanceof GetProperty) {
                // For a get, value is the default returned when the key is absent; its boxed type
                // picks the getter, and any other type leaves the slot null.
                Object currentPropertyValue = ((GetProperty) currentProperty).value;
                if(currentPropertyValue instanceof Integer) {
                    int value = prefs.getInt(key, (Integer)currentPropertyValue);
                    result[i] = new Property<Integer>(lastContext, key, value);
                } else if(currentPropertyValue instanceof Long) {
                    long value = prefs.getLong(key,(Long)currentPropertyValue);
                    result[i] = new Property<Long>(lastContext, key, value);
                } else if(currentPropertyValue instanceof Boolean) {
                    boolean value = prefs.getBoolean(key,(Boolean)currentPropertyValue);
                    result[i] = new Property<Boolean>(lastContext, key, value);
                } else if(currentPropertyValue instanceof String) {
                    String value = prefs.getString(key,(String)currentPropertyValue);
                    result[i] = new Property<String>(lastContext, key, value);
                }  else if(currentPropertyValue instanceof Float) {
                    Float value = prefs.getFloat(key,(Float)currentPropertyValue);
                    result[i] = new Property<Float>(lastContext, key, value);
                }  
            } else if(currentProperty instanceof PutProperty) {
                // A put records nothing in result; the write only lands at the next commit.
                Object currentPropertyValue = ((PutProperty) currentProperty).value;
                if(currentPropertyValue instanceof Integer) {
                    editor.putInt(key, (Integer) currentPropertyValue);
                } else if(currentPropertyValue instanceof Long){
                    editor.putLong(key, (Long) currentPropertyValue);
                } else if(currentPropertyValue instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) currentPropertyValue);
                } else if(currentPropertyValue instanceof String) {
                    editor.putString(key, (String) currentPropertyValue);
                } else if(currentPropertyValue instanceof Float) {
                    editor.putFloat(key, (Float) currentPropertyValue);
                }
            } else if(currentProperty instanceof IncrementProperty) {
                // For an increment, value is the starting value used when the key is missing, and
                // it is incremented before storing. incrementInt(key, 0) on an absent key stores
                // and returns 1, and on a stored 5 stores and returns 6.
                Object currentPropertyValue = ((IncrementProperty) currentProperty).value;
                if(currentPropertyValue instanceof Integer) {
                    int value = prefs.getInt(key, (Integer) currentPropertyValue);
                    value++;
                    editor.putInt(key, value);
                    result[i] = new Property<Integer>(lastContext, key, value);
                } else if(currentPropertyValue instanceof Long) {
                    long value = prefs.getLong(key, (Long) currentPropertyValue);
                    value++;
                    editor.putLong(key, value);
                    result[i] = new Property<Long>(lastContext, key, value);
                }
            }
        }
        
        // editor is still null only when no request was processed, for example an empty batch, so
        // there is nothing to write.
        if(editor != null) {
            // commit writes synchronously, blocking the current thread until the file is written.
            editor.commit();
        }        
        
        return result;
    }
    
    @Override
    protected Property[] doInBackground(Property... properties) {
        return executePrivate(properties);
    }

    @Override
    protected void onPostExecute(Property[] result) {
        if(executeListener != null) {
            executeListener.onPostExecute(result);
        }
        super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
        if(executeListener != null) {
            executeListener.onCancelled();
        }
        super.onCancelled();
    }

    public IExecuteListener getExecuteListener() {
        return executeListener;
    }

    public void setExecuteListener(IExecuteListener executeListener) {
        this.executeListener = executeListener;
    }

    /**
     * Binds one Context to each request it builds, so a batch can be assembled without passing the
     * context each time; there are no Boolean builders here, although executePrivate accepts
     * Boolean values.
     */
    public static class ExecuteFactory {
        private Context context;
        
        public ExecuteFactory(Context context) {
            this.context = context;
        }
        
        public PutProperty putLong(String key, long value) {
            return new PutProperty<Long>(context, key, value);
        }
        
        public GetProperty getLong(String key, long defaultValue) {
            return new GetProperty<Long>(context, key, defaultValue);
        }

        public PutProperty putString(String key, String value) {
            return new PutProperty<String>(context, key, value);
        }
        
        public GetProperty getString(String key, String defaultValue) {
            return new GetProperty<String>(context, key, defaultValue);
        }

        public PutProperty putInt(String key, int value) {
            return new PutProperty<Integer>(context, key, value);
        }
        
        public GetProperty getInt(String key, int defaultValue) {
            return new GetProperty<Integer>(context, key, defaultValue);
        }

        public PutProperty putFloat(String key, float value) {
            return new PutProperty<Float>(context, key, value);
        }
        
        public GetProperty getFloat(String key, float defaultValue) {
            return new GetProperty<Float>(context, key, defaultValue);
        }

        /**
         * value is the default used before incrementing when the key is absent, not a step;
         * executePrivate always adds exactly one.
         */
        public IncrementProperty incrementInt(String key, int value) {
            return new IncrementProperty<Integer>(context, key, value);
        }
        
        public IncrementProperty incrementLong(String key, long value) {
            return new IncrementProperty<Long>(context, key, value);
        }
    }
    
    /**
     * Common shape of requests and results; the subclass decides the operation, while results are
     * plain Property instances carrying the final value.
     */
    public static class Property<T> {
        public Context context;
        public String key;
        public T value;
        
        public Property(Context context, String key, T value) {
            super();
            this.context = context;
            this.key = key;
            this.value = value;
        }
    }
    
    public static class GetProperty<T> extends Property<T> {
        public GetProperty(Context context, String key, T value) {
            super(context, key, value);
        }
    }
    
    public static class PutProperty<T> extends Property<T> {
        public PutProperty(Context context, String key, T value) {
            super(context, key, value);
        }
    }

    public static class IncrementProperty<T> extends Property<T> {
        public IncrementProperty(Context context, String key, T value) {
            super(context, key, value);
        }
    }
    
    /**
     * onPostExecute runs on the main thread after execute, or on the caller's thread after
     * executeSync.
     */
    public interface IExecuteListener {
        void onPostExecute(Property[] result);
        void onCancelled();
    }
}
