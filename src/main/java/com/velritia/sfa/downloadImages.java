/*
 * Downloads a list of relative file names from a base URL, passed as the first execute argument,
 * into SFA/<path> on external storage, showing a progress dialog. Each file is read fully into
 * memory and then written. A timeout retries the same file once. Any other I/O error shows a toast
 * and moves on to the next file. The dialog's Cancel button sets bCancelled, which is checked
 * after each file, and the result reaches the listener in onPostExecute. onPreExecute creates
 * progressBar, which doInBackground and onPostExecute both use.
 */
package com.velritia.sfa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

class downloadImages extends AsyncTask<String, Void, Boolean> implements SearchManager.OnDismissListener{
    ArrayList<String> fileName;
    FinishListener listner;
    String path;
    Activity context;
    ProgressDialog progressBar;
    /**
     * Set by the dialog's Cancel button and read by the download loop after each file.
     */
    boolean bCancelled = false;
    
    public interface FinishListener {
        public void onTaskCompleted(boolean Result);
    }
    
    downloadImages(ArrayList<String> fileName, String path, Activity ctx, FinishListener listner){
        this.fileName = fileName;
        this.context = ctx;
        this.path = path;
        this.listner = listner;
    }

    /**
     * AsyncTask's progress type here is Void, so this String overload does not override
     * onProgressUpdate and is called directly on the background thread. It receives the file
     * index, so with 3 files the bar shows 0, 1, 2 out of 3.
     */
    protected void onProgressUpdate(String... values) {
         progressBar.setProgress(Integer.parseInt(values[0]));          
    }
    
	@Override
	protected Boolean doInBackground(String... values) {
		HttpURLConnection ucon = null;
		// Index of the one file already retried after a timeout; -1 means none.
		int retriedIndex = -1;
		for (int i = 0; i < fileName.size(); i++){
			try {
				
				File root = Environment.getExternalStorageDirectory();
				File dir = new File(root.getAbsolutePath() + "/SFA/" + path);
				if (!dir.exists()) dir.mkdirs();

				
                onProgressUpdate(""+i);
				
				//values[0] = base URL of the files
				URL url = new URL(values[0] + fileName.get(i));
				File file = new File(dir, fileName.get(i));
				// Canonical paths resolve ".." and links, so a name that would land outside dir is
				// rejected through the IOException branch.
				if (!isInsideDir(dir, file)) {
					throw new IOException("Invalid file name: " + fileName.get(i));
				}
				
				// Creates subfolders for names that contain path separators.
				new File(file.getParent()).mkdirs();
				
				ucon = (HttpURLConnection) url.openConnection();
    	        ucon.setConnectTimeout(5000);
    	        ucon.setReadTimeout(60000);
    	        
	            InputStream is = ucon.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);

	            ByteArrayOutputStream baf = new ByteArrayOutputStream();
	            int current = 0;
	            // The whole body is buffered before the output file is opened, so a failed read
	            // leaves no partial file on disk.
	            while ((current = bis.read()) != -1) {
	                baf.write(current);
	            }
	            FileOutputStream fos = new FileOutputStream(file);
	            fos.write(baf.toByteArray());
	            fos.flush();
	            fos.close();
	            
            } catch (SocketTimeoutException e) {
            	// retry the same file once, unless a stop was requested
            	Log.d("DownloadManager", "Timeout: " + e);
            	// i-- plus continue makes the loop increment land on the same file again. A second
            	// timeout on that file falls through, and the file is skipped without a message.
            	if (i != retriedIndex && !bCancelled) {
            		retriedIndex = i;
            		i--;
            		continue;
            	}
    		} catch (IOException e) {
    			Log.d("DownloadManager", "Error: " + e);
    			// Toasts must be shown on the UI thread, so the message is posted there from the
    			// worker.
    			context.runOnUiThread(new Runnable() {
                    public void run() {
                    	Toast.makeText(
                				context,
                				"Eroare " + e.getMessage(),
                				Toast.LENGTH_SHORT).show();
                    }
    			});
            } finally {
    			if (ucon != null)
    				ucon.disconnect();
    		}
            
			// Cancellation takes effect only between files; the file in progress is finished
			// first.
			if (bCancelled){
				return false;
			}

		}
		// Returns true even when some files failed or were skipped.
		return true;
		
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		// Closes the dialog before passing the result to the listener.
		if (progressBar.isShowing()) {
        	progressBar.dismiss();
        }
		listner.onTaskCompleted(result);
	}
	
	@Override 
	protected void onPreExecute(){
		progressBar = new ProgressDialog(this.context);
        progressBar.setMessage("Descarcare fisiere ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A non-cancelable dialog ignores Back, so the Cancel button is the only way to stop from
        // the dialog.
        progressBar.setCancelable(false);
        progressBar.setButton(ProgressDialog.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bCancelled = true;
			}
        });
        progressBar.setProgress(0);
        progressBar.setMax(fileName.size());
        progressBar.show();
    }

	@Override
	public void onDismiss() {
		// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so in that
		// case the dialog is not dismissed here and the listener is not notified.
		cancel(true);
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator keeps a sibling such as SFA/imgX from matching the prefix
		// SFA/img.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
}
