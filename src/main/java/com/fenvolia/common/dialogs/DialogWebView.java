/*
 * Shows content in a WebView inside an AlertDialog, with JavaScript and DOM storage enabled.
 * Content that UtilFile.isWebPath accepts is loaded as a URL, either directly or, when async,
 * fetched with Util.httpGetAsync and fed in as HTML. Any other content is itself treated as HTML.
 * The Close button dismisses the dialog and runs onOk, and cancelling runs onCancelled.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;

public class DialogWebView {
	public static void show(Activity context, String content,boolean async)
	{
		show(context, null, content, async);
	}
	
	public static void show(Activity context, String title, String content, boolean async)

    {
    	show(context, title, content, async, null, null);
    }
	
	/**
	 * Hands the HTML to the WebView in a Runnable posted through UIHandler, including when called
	 * from the async fetch callbacks.
	 */
	private static void loadData(final String content, final WebView wv) 
	{
		new UIHandler().post(new Runnable(){
            @Override
            public void run() {
                // The charset is given in the MIME type and the encoding argument is left null.
                wv.loadData(content, "text/html; charset=UTF-8", null);
            }
            
        });
	}
    
    public static void show(final Activity context, final String title, final String content, boolean async, final Runnable onOk, final Runnable onCancelled)

    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
         
        if (Util.isNotEmpty(title)) {
            alert.setTitle(title);
        }
         
        final WebView wv = new WebView(context);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        if (UtilFile.isWebPath(content)){
			if (!async){
				wv.loadUrl(content);
			}
			else{
				// Timeout is 30 * 1000 = 30000 ms. On failure the error's toString is shown as the
				// page text.
				Util.httpGetAsync(content, 30 * 1000, new Action<String>() {

					@Override
					public void run(String result) {
						loadData(result, wv);
					}
				}, new Action<Throwable>() {

					@Override
					public void run(Throwable result) {
						loadData("Couldn't load: " + result.toString(), wv);
					}

				});
			}
		}
        else{
        	loadData(content, wv);
        }
              
        // The client comes from DialogInfo.getClient, which receives the original content string.
        wv.setWebViewClient(DialogInfo.getClient(context, content));
        alert.setView(wv);
        // Close is the only button and runs onOk, not onCancelled.
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            	Util.dismissDialog(dialog);
                if (onOk!=null) onOk.run();
            }
        });
        
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (onCancelled!=null) onCancelled.run();
			}
		});
        alert.show();
    }
}
