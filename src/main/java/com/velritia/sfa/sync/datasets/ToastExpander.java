/*
 * Keeps a Toast on screen longer than its built-in length by showing it again from a background
 * thread every 1750 ms until the requested time has passed.
 */
package com.velritia.sfa.sync.datasets;

import android.util.Log;
import android.widget.Toast;

public class ToastExpander{
    //show that Toast!
    //@param aToast The Toast to be shown
    //@param durationInMilliseconds = how long to show the Toast
	
	public static final String TAG = "ToastExpander";
	
	public static void showFor(final Toast aToast, final long durationInMilliseconds){
		aToast.setDuration(Toast.LENGTH_SHORT);
	    Thread t = new Thread(){
	        long timeElapsed = 0;
	        
	        @Override
	        public void run(){
	            try{
	                // The <= test shows the toast at least once, even for 0; for 3000 ms it is
	                // shown at about 0 and 1750 ms, and the loop stops with about 3500 ms elapsed.
	                while(timeElapsed <= durationInMilliseconds)
	                {
	                    long start = System.currentTimeMillis();
	                    aToast.show();
	                    sleep(1750);
	                    timeElapsed += System.currentTimeMillis() - start;
	                }
	            } catch (InterruptedException e){
	                Log.e(TAG, e.toString());
	            }
	        }
	    };
	    t.start();
	}
}
