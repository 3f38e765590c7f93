/*
 * Shows a titled list dialog in which tapping a row runs the action paired with that row's text.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class DialogMultipleChoices {
	/**
	 * Pairs a label with the Runnable to run when that label is picked.
	 */
	public static class DialogMultipleChoicesItem
	{
		public String text;
		public Runnable action;
		
		public DialogMultipleChoicesItem(String text, Runnable action) {
			super();
			this.text = text;
			this.action = action;
		}
		
		
	}
	public static void show(Context c, String title, DialogMultipleChoicesItem... items)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		ArrayList<String> texts = new ArrayList<String>();
		for (DialogMultipleChoicesItem item: items)
			texts.add(item.text);
		// Labels are added in the same order as items, so the clicked index arg1 selects the
		// matching item; for example, tapping the third row runs items[2].action.
		builder.setItems(texts.toArray(new CharSequence[texts.size()]), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				items[arg1].action.run();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
