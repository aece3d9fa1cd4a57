/*
 * Dialog fragment that shows one question and its answer in a title-less dialog with a close icon.
 * Both strings come from the constructor and are written to the instance state. A fragment that
 * the system recreates through the no-argument constructor gets them back in onCreateDialog.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;

public class DialogQnaAnswer extends DialogFragment {

	private Dialog mDialog;
	private String mStrQuestion;
	private String mStrAnswer;
	
	public DialogQnaAnswer(String question, String answer) {
		mStrQuestion = question;
		mStrAnswer = answer;
	}

	/**
	 * Used when the system recreates the fragment; the two strings stay null until onCreateDialog
	 * reads the saved state.
	 */
	public DialogQnaAnswer() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("question", mStrQuestion);
		outState.putString("answer", mStrAnswer);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Saved values replace the constructor values only when state exists, as after recreation.
		if (savedInstanceState != null) {
			mStrQuestion = savedInstanceState.getString("question");
			mStrAnswer = savedInstanceState.getString("answer");
		}
    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View view = inflater.inflate(R.layout.more_dialog_answer, null);
    	TextView txtQuestion = (TextView) view.findViewById(R.id.question_txt);
    	TextView txtAnswer = (TextView) view.findViewById(R.id.answer_txt);
    	
    	txtQuestion.setText(mStrQuestion);
    	txtAnswer.setText(mStrAnswer);
    	
    	ImageView btnCancel = (ImageView) view.findViewById(R.id.button_cancel);
    	btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            dismiss();
	        }
	    });
    	
		mDialog = new Dialog(getActivity(), R.style.Dialog);
		// Must be requested before setContentView, or the window rejects the feature.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mDialog.setContentView(view);

		return mDialog;
    }
}
