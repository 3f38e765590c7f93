/*
 * Shows one step of a named tutorial as an info dialog, at most once per step. The step already
 * reached for each tutorialId is kept in screen preferences and starts at 1. A dialog is shown
 * only when that stored step equals the step the caller asks for and does not exceed maxStep.
 * Building such a dialog with status null or "ok" advances the stored step by one, so the next
 * step becomes showable and this one won't show again. Any other status leaves the stored step
 * unchanged.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

import com.fenvolia.common.Preferences;

public class DialogTutorial extends DialogInfo {

	private String tutorialId;
	private int stepToShow;
	/**
	 * Stored progress read from preferences, unlike stepToShow, which is the step the caller
	 * passed in.
	 */
	private int currentStep;
	private int maxStep;
	private String status;
	public static final String STEP_ERROR = "error";
	public static final String STEP_OK = "ok";

    public DialogTutorial(Activity activity, String tutorialId, int maxStep, int currentStep, String status, String text) {
        super(activity, "Tutorial: " + tutorialId, text);
        // For example, stored 2 and a request for step 2 with maxStep 3 shows the dialog and
        // stores 3; a later request for step 3 with status "error" shows but keeps 3.
        this.currentStep = Preferences.getScreenPreferenceInt(activity, tutorialId, 1);
        this.tutorialId = tutorialId;
        this.maxStep = maxStep;
        this.stepToShow = currentStep;
        this.status = status;
        if (willShow() && (status == null || status.equals(STEP_OK)))
        {
            Preferences.setScreenPreference(activity, tutorialId, this.currentStep + 1);
        }
    }

    public DialogTutorial(Activity activity, String tutorialId, int maxStep, int currentStep) {
        this(activity, tutorialId, maxStep, currentStep, null, null);
    }

	public static void resetTutorial(Activity activity, String tutorialId){
		// Step 9999 against maxStep 999 makes willShow false, so the constructor never advances
		// progress before reset writes 1.
		DialogTutorial dialog = new DialogTutorial(activity, tutorialId, 999, 9999);
		dialog.reset(activity);
	}

    public static void showWithExtraText(Activity activity, String tutorialId, int maxStep, int currentStep, String text) {
        DialogTutorial dialog = new DialogTutorial(activity, tutorialId, maxStep, currentStep, null, text);
        dialog.show();
    }
    public static void show(Activity activity, String tutorialId, int maxStep, int currentStep, String status) {
        DialogTutorial dialog = new DialogTutorial(activity, tutorialId, maxStep, currentStep, status, null);
        dialog.show();
    }
	public static void show(Activity activity, String tutorialId, int maxStep, int currentStep) {
        show(activity, tutorialId, maxStep, currentStep, null);
	}

	@Override
	public void show() {
		if (willShow())
			super.show();
	}
	
	public boolean willShow(){
		// Both conditions are required; a stored step past maxStep means the tutorial is finished.
		return currentStep == stepToShow && currentStep <=maxStep;
	}

	@Override
	protected String getHelpUrl(Activity activity) {
        // The help page path is built from the app's package name and getHelpFileName.
        return "https://helpsite.example/AutoApps/Help/Tutorials/" + activity.getPackageName() + "/" + getHelpFileName() + ".html";
	}

	@Override
	protected String getHelpFileName() {
        // For example, tutorialId "intro", step 2 and status "error" give
        // "<package>.intro.2.error".
        String fileName = activity.getPackageName() + "." + tutorialId + "." + stepToShow;
        if (status == null) return fileName;
        return fileName + "." + status;
	}

	public void reset(Activity activity) {
		Preferences.setScreenPreference(activity, tutorialId, 1);
	}
}
